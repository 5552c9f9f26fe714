/*
 * Checks that togglePermission returns the state it leaves, granted on the first call and revoked
 * on the second, and captures what PermissionsManager.main prints.
 */
package ca.eldevel.staffsentinel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.eldevel.staffsentinel.util.PermissionsManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PermissionsManagerTest {
    @Test
    void toggleGrantsThenRevokesAndMainReportsTheGrant() {
        assertTrue(PermissionsManager.togglePermission("staffchat", "Alice"));
        assertFalse(PermissionsManager.togglePermission("staffchat", "Alice"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a throwing main can't
        // leave it captured.
        System.setOut(new PrintStream(printed, true));
        try {
            PermissionsManager.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // formatted turns %n into the platform line separator that println ends lines with.
        assertEquals("Permission toggled: true%nHas permission: true%n".formatted(), printed.toString());
    }
}
