/*
 * Relays an admin-only chat between in-game players and one Discord text channel. Running /admin
 * with a message posts it to Discord, formats it with generateAdminChatMessage and delivers it
 * through sendToAdminChat. Running /admin or /ac with no message toggles the sender's entry in the
 * shared adminChat set, or the console flag. As a JDA listener, onMessageReceived passes human
 * messages from the configured admin channel through broadcastToMinecraft to the same in-game
 * recipients. The formatting paths read StaffSentinelChat.config and the server held by
 * ServerInstance.
 */
package ca.eldevel.staffsentinel.commands;

import ca.eldevel.staffsentinel.StaffSentinelChat;
import ca.eldevel.staffsentinel.commands.interfaces.Registrable;
import ca.eldevel.staffsentinel.util.ServerInstance;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashSet;
import java.util.Set;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2196;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5455;
import net.minecraft.server.MinecraftServer;

import org.apache.commons.lang3.StringUtils;

public class AdminChatCommand extends ListenerAdapter implements Registrable {

    /**
     * Holds players' UUID strings in the form toggleChat produces; it is static, so one set serves
     * every instance and isInAdminChat.
     */
    private static final Set<String> adminChat = new HashSet<>();
    /**
     * One flag covers every source that isHuman rejects, so all non-player sources toggle
     * together.
     */
    static boolean consoleInAdminChat = false;

    @Override
    public void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> mainCommand = LiteralArgumentBuilder.literal("admin");
        LiteralArgumentBuilder<class_2168> aliasCommand = LiteralArgumentBuilder.literal("ac");

        // Requires the adminchat permission node with operator level 4 as the fallback; the
        // message branch sends, while the bare command reaches the outer executes and toggles.
        dispatcher.register(mainCommand.requires(Permissions.require("adminchat", 4)).then(class_2170.method_9244("message", class_2196.method_9340())
                .executes(context -> {
            try {
                if (context.getSource() == null) {
                    context.getSource().method_9213(class_2561.method_43470("Error: Command source is null."));
                    return 0;
                }
                // A source whose entity is a player is labeled with that entity's name text, and
                // any other source is labeled "Console".
                String senderName = (isHuman(context.getSource())) ? context.getSource().method_9228().method_5476().getString() : "Console";
                String message = class_2196.method_9339(context, "message").getString();

                if (message == null || message.isEmpty()) {
                    context.getSource().method_9213(class_2561.method_43470("Error: Message is null or empty."));
                    return 0;
                }

                // Discord receives the text as typed, while the in-game copy is
                // whitespace-normalized and tag-escaped.
                sendToDiscord(senderName, message);
                sendToAdminChat(generateAdminChatMessage(senderName, message), context.getSource().method_9211());
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                context.getSource().method_9213(class_2561.method_43470("An unexpected error occurred: " + e.getMessage()));
                return 0;
            }
        })).executes(context -> toggleChat(context.getSource())));

        // Execute for alias command
        aliasCommand.requires(Permissions.require("adminchat", 4)).executes(context -> toggleChat(context.getSource()));

        // Register main and alias commands
        CommandNode<class_2168> adminCommandNode = dispatcher.register(mainCommand);
        // A Brigadier redirect continues parsing in the admin node, so /ac <message> sends like
        // /admin <message>, while /ac on its own runs its own toggle.
        dispatcher.register(aliasCommand.redirect(adminCommandNode));
    }


    /**
     * Adds the player's UUID if it is absent and removes it if present, so added is the new state.
     * A first call by a player shows admin_chat_message and a second call shows
     * global_chat_message. Non-players flip the console flag instead.
     */
    private int toggleChat(class_2168 source) {

        class_5455.class_6890 lookup = ServerInstance.getServer().method_30611();


        boolean added;
        if (isHuman(source)) {

            String uuid = source.method_44023().method_5667().toString();
            if (adminChat.contains(uuid)) {
                added = false;
                adminChat.remove(uuid);
                StaffSentinelChat.logger.info("Removed " + uuid);
            } else {
                adminChat.add(uuid);
                StaffSentinelChat.logger.info("Added " + uuid);
                added = true;
            }

        } else {

            consoleInAdminChat = !consoleInAdminChat;
            added = consoleInAdminChat;
        }
        Component toggleMessage = StaffSentinelChat.miniMessage.deserialize((added) ? StaffSentinelChat.config.settingConfig.admin_chat_message : StaffSentinelChat.config.settingConfig.global_chat_message);

        // The Adventure component is serialized to JSON and parsed back into game text with the
        // lookup captured above.
        source.method_9226(() -> class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(toggleMessage), lookup), false);

        return 1;
    }


    public static boolean isInAdminChat(String uuid) {
        return adminChat.contains(uuid);
    }


    public static class_2561 generateAdminChatMessage(String name, String message) {
        class_5455.class_6890 lookup = ServerInstance.getServer().method_30611();
        // normalizeSpace trims the text and collapses runs of whitespace, so "  hi   all " becomes
        // "hi all".
        message = StringUtils.normalizeSpace(message);
        class_5250 originalMessage = class_2561.method_43470(message);

        // Only the configured tag and color are parsed as MiniMessage; escapeTags makes a typed
        // "<b>" print literally instead of turning the text bold.
        Component adminMessage = StaffSentinelChat.miniMessage.deserialize(StaffSentinelChat.config.settingConfig.admin_channel_tag + name + ": " + StaffSentinelChat.config.settingConfig.admin_chat_color + StaffSentinelChat.miniMessage.escapeTags(originalMessage.getString()));

        return class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(adminMessage), lookup);
    }

    public static void sendToDiscord(String name, String message) {
        // Returns silently when login failed or discord_enable is off, and it also drops the
        // message when the channel ID matches no channel. A sender "Bob" posts "[Bob] hello".
        if (StaffSentinelChat.jda == null || !StaffSentinelChat.config.settingConfig.discord_enable) {
            return;
        }
        TextChannel channel = StaffSentinelChat.jda.getTextChannelById(StaffSentinelChat.config.settingConfig.ADMIN_DISCORD_CHANNEL_ID);

        if (channel != null) {
            channel.sendMessage("[" + name + "] " + message).queue();

        }

    }


    /**
     * Does nothing before a server is recorded; Discord text uses DC_admin_channel_tag and is
     * tag-escaped but not whitespace-normalized.
     */
    public static void broadcastToMinecraft(String name, String message) {
        MinecraftServer server = ServerInstance.getServer();
        if (server == null) {
            return;
        }
        Component formattedMessage = StaffSentinelChat.miniMessage.deserialize(StaffSentinelChat.config.settingConfig.DC_admin_channel_tag + name + ": " + StaffSentinelChat.config.settingConfig.admin_chat_color + StaffSentinelChat.miniMessage.escapeTags(message));
        class_2561 chatMessage = class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(formattedMessage), server.method_30611());

        sendToAdminChat(chatMessage, server);
    }

    public static void sendToAdminChat(class_2561 message, MinecraftServer server) {
        server.method_3760().method_14571().forEach(player -> {
            // Recipients are chosen by permission, not by adminChat membership: either node grants
            // the message, and the level-4 check covers players who have neither node.
            if (Permissions.check(player,"adminchat") || Permissions.check(player,"adminchat.view") || player.method_5687(4)) {
                player.method_43496(message);

            }

        });
    }


    public static boolean isHuman(class_2168 source) {
        // instanceof is false for null, so a source without an entity counts as not human.
        return source.method_9228() instanceof class_3222;
    }


    @Override
    public void onMessageReceived(MessageReceivedEvent event) {
        // The bot's own relayed posts are skipped here, so they are never echoed back into the
        // game.
        if (event.getAuthor().isBot()) {
            return;
        }

        // Only relay messages from the admin channel
        if (event.getChannel().getId().equals(StaffSentinelChat.config.settingConfig.ADMIN_DISCORD_CHANNEL_ID)) {
            String name = event.getAuthor().getGlobalName();
            String message = event.getMessage().getContentRaw();
            broadcastToMinecraft(name, message);
            StaffSentinelChat.logger.info(message);
        }
    }

}
