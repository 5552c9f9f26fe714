/*
 * Runs once when the mod initializes. It hooks two server-starting callbacks, loads configuration
 * and registers commands through CommandInit. It then logs a bot into Discord and attaches the
 * staff and admin chat listeners. If any of the caught login failures occurs, it is logged and jda
 * is never assigned, which the relay code treats as Discord being off.
 */
package ca.eldevel.staffsentinel;

import ca.eldevel.staffsentinel.commands.AdminChatCommand;
import ca.eldevel.staffsentinel.commands.StaffChatCommand;
import ca.eldevel.staffsentinel.config.StaffChatConfig;
import ca.eldevel.staffsentinel.init.CommandInit;
import ca.eldevel.staffsentinel.util.ServerInstance;

import com.mojang.logging.LogUtils;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.exceptions.ErrorResponseException;
import net.dv8tion.jda.api.exceptions.InvalidTokenException;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

public class StaffSentinelChat implements ModInitializer {
    public static final MiniMessage miniMessage = MiniMessage.miniMessage();
    public static final String NAME = "Staff Sentinel Chat";
    public static final String Version = "3.0.0";
    public static final String AUTHORS = "ExampleAuthor";
    public static final Logger logger = LogUtils.getLogger();

    /**
     * Stays null when login fails, so every sendToDiscord path checks it before use.
     */
    public static JDA jda;
    public static StaffChatConfig config;

    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // The placeholders are replaced in order; the three constants above give "Starting up
            // Staff Sentinel Chat by ExampleAuthor 3.0.0".
            logger.info("Starting up %n by %authors %v".replace("%n", NAME)
                    .replace("%authors", AUTHORS)
                    .replace("%v", Version));
        });
        // Stores the starting server in ServerInstance, where the chat classes read it for
        // registry lookups and the online player list.
        ServerLifecycleEvents.SERVER_STARTING.register(this::onServerStarting);
        // Must run before the login below, which reads the bot token from config.settingConfig.
        StaffChatConfig.loadConfig();
        CommandInit.init();

        try {
            // awaitReady blocks this thread until JDA is connected, so the listeners are attached
            // to a ready client.
            jda = JDABuilder.createDefault(config.settingConfig.discord_bot_token)
                    .enableIntents(GatewayIntent.MESSAGE_CONTENT)
                    .build()
                    .awaitReady();
            jda.addEventListener(new StaffChatCommand());
            jda.addEventListener(new AdminChatCommand());
        } catch (IllegalArgumentException | InterruptedException | InvalidTokenException | ErrorResponseException e) {
            logger.error("Failed to log in to Discord! Discord stays off: " + e);
        }
    }

    private void onServerStarting(MinecraftServer server) {
        ServerInstance.setServer(server);
    }
}
