/*
 * Loads the settings JSON into the shared StaffSentinelChat.config and falls back to defaults when
 * the file is missing or can't be read. It then writes the result back, so the file is created on
 * first run and gains any default fields it lacked. SettingsConfig holds the defaults that Gson
 * keeps for fields the file omits. reloadConfig repeats the same load-and-save cycle.
 */
package ca.eldevel.staffsentinel.config;

import ca.eldevel.staffsentinel.StaffSentinelChat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Objects;

public class StaffChatConfig {
    /**
     * HTML escaping is off so tags like <red> are written as-is rather than as unicode escapes,
     * and pretty printing keeps the file readable.
     */
    public static Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    public SettingsConfig settingConfig = new SettingsConfig();

    public static class SettingsConfig {
        public String admin_chat_message = "<red>Moved into Admin chat.</red>";
        public String staff_chat_message = "<green>Moved into staff chat.</green>";
        public String global_chat_message = "<blue>Moved back to Global chat.</blue>";
        public String admin_chat_color = "<red>";
        public String staff_chat_color = "<#589bff>";
        public String admin_channel_tag = "<white>[<red>AC</red><white>]</white> ";
        public String staff_channel_tag = "<white>[<red>SC</red><white>]</white> ";

        public String discord_bot_token = "Bot_Token";
        public String ADMIN_DISCORD_CHANNEL_ID = "Admin_Channel_ID";
        public String STAFF_DISCORD_CHANNEL_ID= "STAFF_Channel_ID";
        public String DC_admin_channel_tag = "<white>[<red>DC AC</red><white>]</white> ";
        public String DC_staff_channel_tag = "<white>[<red>DC SC</red><white>]</white> ";
        public Boolean discord_enable = false;
        public Boolean debug_mode = false;
    }


    public static void loadConfig() {
        // Resolved against the process working directory; mkdirs creates the config folder when
        // absent and does nothing if it already exists.
        File configFile = new File("config/staffsentinel.json");
        configFile.getParentFile().mkdirs();
        StaffSentinelChat.logger.info("Staff Sentinel Chat Config Has been loaded");
        if (configFile.exists()) {
            try (FileReader fileReader = new FileReader(configFile)) {
                // Gson builds both objects through their no-arg constructors, so fields absent
                // from the file keep the defaults above. An empty file reads as null, which fails
                // like a file that can't be parsed.
                StaffSentinelChat.config = Objects.requireNonNull(GSON.fromJson(fileReader, StaffChatConfig.class));
            } catch (Exception e) {
                StaffSentinelChat.logger.error("Failed to load the config! Using default config as fallback");
                StaffSentinelChat.config = new StaffChatConfig();
            }
        } else {
            StaffSentinelChat.config = new StaffChatConfig();
        }
        // Runs on every path, including after a fallback, so an unparseable file is overwritten
        // with defaults and missing fields get added.
        saveConfig();
    }

    private static void saveConfig() {
        try {
            File configFile = new File("config/staffsentinel.json");
            // FileWriter truncates the existing file before Gson writes the whole config object.
            FileWriter fileWriter = new FileWriter(configFile);
            GSON.toJson(StaffSentinelChat.config, fileWriter);
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            StaffSentinelChat.logger.error("Failed to save the config!");
            e.printStackTrace();
        }
    }

    public static void reloadConfig() {
        // Loading assigns a new object to StaffSentinelChat.config, so code still holding the
        // previous reference keeps the old values.
        StaffSentinelChat.logger.info("Config Updated");
        loadConfig();
    }


}
