/*
 * Tests StaffChatConfig.loadConfig on config/staffsentinel.json without a server. The file's
 * values go into StaffSentinelChat.config, and each load writes the full settings back, with
 * defaults filling any gap.
 */
package ca.eldevel.staffsentinel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.eldevel.staffsentinel.config.StaffChatConfig;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigTest {
    @Test
    void firstLoadWritesTheDefaults() throws Exception {
        // With no file, the first load writes the defaults.
        Files.deleteIfExists(TestServer.CONFIG);
        StaffChatConfig.loadConfig();
        assertEquals(StaffChatConfig.GSON.toJson(new StaffChatConfig()), Files.readString(TestServer.CONFIG));
    }

    @Test
    void valuesInTheFileAreUsedAndMissingFieldsKeepTheirDefaults() throws Exception {
        TestServer.writeConfig("\"staff_chat_color\":\"<gold>\",\"discord_enable\":true");
        StaffChatConfig.loadConfig();
        assertEquals("<gold>", StaffSentinelChat.config.settingConfig.staff_chat_color);
        assertTrue(StaffSentinelChat.config.settingConfig.discord_enable);
        assertEquals("<red>", StaffSentinelChat.config.settingConfig.admin_chat_color);
        // The rewrite adds the missing field, in GSON's pretty form with ": ".
        assertTrue(Files.readString(TestServer.CONFIG).contains("\"admin_chat_color\": \"<red>\""));
    }

    @Test
    void anUnparsableOrEmptyFileIsLoggedAndWrittenBackWithTheDefaults() throws Exception {
        // Both a broken and an empty file log the failure, leave discord_enable at its default
        // false, and replace the file with the defaults.
        for (String content : List.of("{ not json", "")) {
            Files.writeString(TestServer.CONFIG, content);
            // logged reads System.err, where slf4j-simple writes.
            String log = TestServer.logged(() -> {
                StaffChatConfig.loadConfig();
                return null;
            });
            assertTrue(log.contains("Failed to load the config! Using default config as fallback"));
            assertFalse(StaffSentinelChat.config.settingConfig.discord_enable);
            assertEquals(StaffChatConfig.GSON.toJson(new StaffChatConfig()), Files.readString(TestServer.CONFIG));
        }
    }
}
