/*
 * Tests the CommandMain commands without a real registry. After a server start and
 * CommandMain.init, it fires the registration event into a fresh stub dispatcher, runs lines as op
 * straight through it, and compares what op is sent.
 */
package ca.eldevel.staffsentinel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.eldevel.staffsentinel.commands.CommandMain;
import ca.eldevel.staffsentinel.commands.StaffChatCommand;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class CommandMainTest {
    @Test
    @Timeout(60)
    void initRegistersTheEarlierCommandsOnTheirOwnState() throws Exception {
        MinecraftServer server = TestServer.start("");
        class_3222 op = TestServer.join(server, "Opal op");
        CommandMain.init();
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        // Every listener registered so far adds to this dispatcher. Where names clash the stub
        // merges nodes and the later executes wins.
        CommandRegistrationCallback.EVENT.fire(callback -> callback.register(dispatcher, server.method_30611(), "DEDICATED"));
        class_2168 source = new class_2168(server, op);

        dispatcher.execute("stc", source);
        // stc toggled CommandMain's nested StaffChatCommand, not commands.StaffChatCommand, so the
        // two keep separate state.
        assertTrue(CommandMain.StaffChatCommand.isInStaffChat(op.method_5845()));
        assertFalse(StaffChatCommand.isInStaffChat(op.method_5845()));
        dispatcher.execute("staff hi", source);
        dispatcher.execute("admin", source);
        dispatcher.execute("admin yo", source);
        // Turning admin chat off keeps "admin unheard" out of op's messages; the second call turns
        // it back on.
        CommandMain.AdminChatCommand.toggleAdminChat();
        dispatcher.execute("admin unheard", source);
        CommandMain.AdminChatCommand.toggleAdminChat();
        // Only the admin colour is set, so after the reload admin lines use <gold> while staff
        // lines keep the default #589bff.
        TestServer.writeConfig("\"admin_chat_color\":\"<gold>\"");
        dispatcher.execute("staffchatreload", source);
        dispatcher.execute("admin heard", source);
        dispatcher.execute("staff <b>bold", source);
        CommandMain.AdminChatCommand.broadcastToMinecraft("Bob", "<b>hey");
        class_2168 nobody = new class_2168(server, TestServer.join(server, "Nat"));
        for (String command : List.of("stc", "staff hi", "admin hi")) {
            // The stub dispatcher skips nodes Nat may not use and throws IllegalArgumentException
            // when nothing matches.
            assertThrows(IllegalArgumentException.class, () -> dispatcher.execute(command, nobody));
        }
        assertEquals(List.of("<green>Moved into staff chat.", "<white>[<red>SC</red>] Opal: <#589bff>hi",
                "<red>Moved into Admin chat.", "<white>[<red>AC</red>] Opal: <red>yo",
                "<white>[<red>AC</red>] Opal: <gold>heard", "<white>[<red>SC</red>] Opal: <#589bff>\\<b>bold",
                "<white>[<red>DC AC</red>] Bob: <gold>\\<b>hey"), TestServer.received(op));
    }
}
