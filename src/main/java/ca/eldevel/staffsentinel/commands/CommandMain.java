/*
 * Registers the staff chat, admin chat and config-reload commands on a Brigadier dispatcher, and
 * relays staff and admin messages between online players and Discord text channels. init builds
 * the command list once and hooks the registration event, so each Registrable adds its nodes
 * whenever that event fires. The staff and admin sections each keep a static set of toggled player
 * UUID strings plus a console flag. A typed message is formatted through MiniMessage with the
 * configured tag and color, sent to eligible online players, and posted to the configured Discord
 * channel through the shared jda. Discord listeners send non-bot messages from the matching
 * channel back through broadcastToMinecraft.
 */
package ca.eldevel.staffsentinel.commands;

import ca.eldevel.staffsentinel.commands.interfaces.Registrable;
import ca.eldevel.staffsentinel.config.StaffChatConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2196;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

import org.apache.commons.lang3.StringUtils;

import static ca.eldevel.staffsentinel.StaffSentinelChat.config;
import static ca.eldevel.staffsentinel.StaffSentinelChat.jda;
import static ca.eldevel.staffsentinel.StaffSentinelChat.logger;
import static ca.eldevel.staffsentinel.StaffSentinelChat.miniMessage;
import static ca.eldevel.staffsentinel.util.ServerInstance.getServer;

public class CommandMain {

	public static class StaffChatCommand implements Registrable {

		/**
		 * UUID strings of players who toggled staff chat on. The set is static, so every
		 * StaffChatCommand instance and re-registration shares it. Other code reads it through
		 * isInStaffChat.
		 */
		private static final Set<String> staffChat = new HashSet<>();
		/**
		 * The console has no UUID, so its toggle state lives in this flag instead of the set.
		 */
		static boolean consoleInStaffChat = false;

		@Override
		public void register(CommandDispatcher<class_2168> dispatcher) {
			// Both literals are guarded by the staffchat node, with 4 as the fallback level passed
			// to Permissions.require.
			LiteralArgumentBuilder<class_2168> mainCommand = class_2170.method_9247("staff").requires(Permissions.require("staffchat", 4));
			LiteralArgumentBuilder<class_2168> aliasCommand = class_2170.method_9247("stc").requires(Permissions.require("staffchat", 4));

			// then returns the same builder, so builder and mainCommand are one object that
			// carries both the message branch and the bare toggle executor.
			LiteralArgumentBuilder<class_2168> builder = mainCommand
					.then(class_2170.method_9244("message", class_2196.method_9340())
							.executes(context -> {
								// Any source whose method_9228 is not a class_3222 is labelled
								// "Console".
								String senderName =
										isHuman(context.getSource()) ? context.getSource().method_9228().method_5476().getString() : "Console";
								String message = class_2196.method_9339(context, "message").getString();
								sendToDiscord(senderName, message);
								sendToStaffChat(generateStaffChatMessage(senderName, message), context.getSource().method_9211());
								return 1;
							}))
					.executes(context -> toggleChat(context.getSource()));
			// The alias only gets the toggle executor itself. Its redirect below forwards any
			// further input to the staff node, so a message typed after the alias parses against
			// the message branch.
			aliasCommand
					.executes(context -> toggleChat(context.getSource()));

			// The node returned here is kept because the alias redirect needs it as its target.
			CommandNode<class_2168> staffCommandNode = dispatcher.register(mainCommand);
			dispatcher.register(builder);
			dispatcher.register(aliasCommand.redirect(staffCommandNode));

		}

		/**
		 * Flips the caller's membership, either the UUID in staffChat or the console flag. added
		 * records the new state, and the feedback text is chosen from it. Returns 1 as the
		 * Brigadier success count.
		 */
		private int toggleChat(class_2168 source) {
			boolean added;
			if (isHuman(source)) {
				String uuid = source.method_44023().method_5667().toString();

				if (staffChat.contains(uuid)) {
					added = false;
					staffChat.remove(uuid);
					logger.info("Removed " + uuid);
				} else {
					staffChat.add(uuid);
					logger.info("Added " + uuid);
					added = true;
				}
			} else {
				consoleInStaffChat = !consoleInStaffChat;
				added = consoleInStaffChat;
			}

			// Example: a player already in the set is removed, added becomes false, and
			// global_chat_message is shown.
			Component toggleMessage = miniMessage.deserialize(added ? config.settingConfig.staff_chat_message : config.settingConfig.global_chat_message);

			// The Adventure component is serialized to JSON and parsed back through
			// class_2561.class_2562.method_10877 to get the game's text type. The same round trip
			// is used wherever a message is built.
			source.method_9226(
					() -> class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(toggleMessage), getServer().method_30611()),
					false);
			return 1;
		}

		public static boolean isInStaffChat(String uuid) {
			return staffChat.contains(uuid);
		}

		public static class_2561 generateStaffChatMessage(String name, String message) {
			// normalizeSpace trims the text and collapses whitespace runs, so "  hi   there "
			// becomes "hi there".
			message = StringUtils.normalizeSpace(message);
			class_5250 originalMessage = class_2561.method_43470(message);
			// escapeTags keeps player text from being read as MiniMessage markup. Only the
			// configured tag and color strings are parsed as tags.
			Component staffMessage = miniMessage.deserialize(config.settingConfig.staff_channel_tag + name + ": " + config.settingConfig.staff_chat_color + miniMessage.escapeTags(originalMessage.getString()));
			return class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(staffMessage), getServer().method_30611());
		}

		/**
		 * Recipients are chosen by the staffchat or staffchat.view node or by method_5687(4). The
		 * toggle set is not consulted here.
		 */
		public static void sendToStaffChat(class_2561 message, MinecraftServer server) {
			server.method_3760().method_14571().forEach(player -> {
				if (Permissions.check(player, "staffchat") || Permissions.check(player, "staffchat.view") || player.method_5687(4)) {
					player.method_43496(message);
				}
			});
		}

		/**
		 * Does nothing when jda is null or Discord is disabled. An unknown channel ID drops the
		 * message, and queue sends it asynchronously.
		 */
		public static void sendToDiscord(String name, String message) {
			if (jda == null || !config.settingConfig.discord_enable) {
				return;
			}
			TextChannel channel = jda.getTextChannelById(config.settingConfig.STAFF_DISCORD_CHANNEL_ID);
			if (channel != null) {
				channel.sendMessage("[" + name + "] " + message).queue();
			}
		}

		public static class DiscordMessageListener extends ListenerAdapter {

			@Override
			public void onMessageReceived(MessageReceivedEvent event) {
				// Bot authors are skipped, so the bot's own relayed posts are not echoed back into
				// the game.
				if (event.getAuthor().isBot()) return;

				if (event.getChannel().getId().equals(config.settingConfig.STAFF_DISCORD_CHANNEL_ID)) {
					String name = event.getAuthor().getGlobalName();
					String message = event.getMessage().getContentRaw();

					// Relay the Discord message to the in-game staff chat
					broadcastToMinecraft(name, message);
					logger.info(message);
				}
			}
		}

		/**
		 * Discord-origin messages use DC_staff_channel_tag and skip normalizeSpace, so their raw
		 * whitespace is kept. When getServer returns null, the message is dropped.
		 */
		public static void broadcastToMinecraft(String name, String message) {
			MinecraftServer server = getServer();
			Component formattedMessage = miniMessage.deserialize(config.settingConfig.DC_staff_channel_tag + name + ": " + config.settingConfig.staff_chat_color + miniMessage.escapeTags(message));

			if (server != null) {
				class_2561 chatMessage = class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(formattedMessage), server.method_30611());
				sendToStaffChat(chatMessage, server);
			}

		}

		public static boolean isHuman(class_2168 source) {
			return source.method_9228() instanceof class_3222;
		}

	}

	public static class AdminChatCommand implements Registrable {

		/**
		 * Admin counterpart of staffChat, with the same static sharing. Other code reads it
		 * through isInAdminChat.
		 */
		private static final Set<String> adminChat = new HashSet<>();
		static boolean consoleInAdminChat = false;
		/**
		 * Master switch flipped by toggleAdminChat. It gates only in-game delivery, so admin
		 * messages still reach Discord while it is off.
		 */
		private static boolean adminChatEnabled = true;

		@Override
		public void register(CommandDispatcher<class_2168> dispatcher) {
			// Unlike the staff command, this has no alias or redirect. It is a single literal with
			// a message branch and a toggle executor.
			LiteralArgumentBuilder<class_2168> builder = class_2170.method_9247("admin").requires(Permissions.require("adminchat", 4))
					.then(class_2170.method_9244("message", class_2196.method_9340())
							.executes(context -> {
								String senderName =
										isHuman(context.getSource()) ? context.getSource().method_9228().method_5476().getString() : "Console";
								String message = class_2196.method_9339(context, "message").getString();
								// Here the in-game send comes first and the Discord post second.
								sendToAdminChat(generateAdminChatMessage(senderName, message), context.getSource().method_9211());
								sendToDiscord(senderName, message);
								return 1;
							}))
					.executes(context -> toggleChat(context.getSource()));

			dispatcher.register(builder);
		}

		private int toggleChat(class_2168 source) {
			boolean added;
			if (isHuman(source)) {
				String uuid = source.method_44023().method_5667().toString();

				if (adminChat.contains(uuid)) {
					added = false;
					adminChat.remove(uuid);
					logger.info("Removed " + uuid);
				} else {
					adminChat.add(uuid);
					logger.info("Added " + uuid);
					added = true;
				}
			} else {
				consoleInAdminChat = !consoleInAdminChat;
				added = consoleInAdminChat;
			}

			Component toggleMessage = miniMessage.deserialize(added ? config.settingConfig.admin_chat_message : config.settingConfig.global_chat_message);

			source.method_9226(
					() -> class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(toggleMessage), getServer().method_30611()),
					false);
			return 1;
		}

		public static boolean isInAdminChat(String uuid) {
			return adminChat.contains(uuid);
		}

		public static class_2561 generateAdminChatMessage(String name, String message) {
			message = StringUtils.normalizeSpace(message);
			class_5250 originalMessage = class_2561.method_43470(message);
			Component adminMessage = miniMessage.deserialize(config.settingConfig.admin_channel_tag + name + ": " + config.settingConfig.admin_chat_color + miniMessage.escapeTags(originalMessage.getString()));
			return class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(adminMessage), getServer().method_30611());
		}

		public static void sendToAdminChat(class_2561 message, MinecraftServer server) {
			// This early return also mutes Discord-to-game relay, because broadcastToMinecraft
			// ends here too.
			if (!adminChatEnabled) {
				return;
			}

			server.method_3760().method_14571().forEach(player -> {
				if (Permissions.check(player, "adminchat") || Permissions.check(player, "adminchat.view") || player.method_5687(4)) {
					player.method_43496(message);
				}
			});
		}

		public static void sendToDiscord(String name, String message) {

			if (jda == null || !config.settingConfig.discord_enable) {
				return;
			}
			TextChannel channel = jda.getTextChannelById(config.settingConfig.ADMIN_DISCORD_CHANNEL_ID);

			if (channel != null) {
				channel.sendMessage("[" + name + "] " + message).queue();
			}
		}

		public static class DiscordMessageListener extends ListenerAdapter {

			@Override
			public void onMessageReceived(MessageReceivedEvent event) {
				if (event.getAuthor().isBot()) return;

				if (event.getChannel().getId().equals(config.settingConfig.ADMIN_DISCORD_CHANNEL_ID)) {
					String name = event.getAuthor().getGlobalName();
					String message = event.getMessage().getContentRaw();

					broadcastToMinecraft(name, message);
					logger.info(message);
				}
			}
		}

		public static void broadcastToMinecraft(String name, String message) {
			MinecraftServer server = getServer();
			// Same flow as the staff broadcast, but with DC_admin_channel_tag and
			// admin_chat_color.
			Component formattedMessage = miniMessage.deserialize(config.settingConfig.DC_admin_channel_tag + name + ": " + config.settingConfig.admin_chat_color + miniMessage.escapeTags(message));

			if (server != null) {
				class_2561 chatMessage = class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(formattedMessage), server.method_30611());
				sendToAdminChat(chatMessage, server);
			}

		}

		public static void toggleAdminChat() {
			adminChatEnabled = !adminChatEnabled;
		}

		public static boolean isHuman(class_2168 source) {
			return source.method_9228() instanceof class_3222;
		}

	}

	public static class StaffChatReload implements Registrable {

		@Override
		public void register(CommandDispatcher<class_2168> dispatcher) {
			// The command takes no arguments and always returns 1, whatever reloadConfig does.
			LiteralArgumentBuilder<class_2168> builder = class_2170.method_9247("staffchatreload").executes(context -> {
				StaffChatConfig.reloadConfig();
				return 1;
			});
			dispatcher.register(builder);
		}
	}

	/**
	 * Call this before the registration event fires. The list is built once, and every firing
	 * reuses the same three instances. The chat sets are static, so re-registration leaves toggle
	 * state intact.
	 */
	public static void init() {
		List<Registrable> commands = Arrays.asList(
				new AdminChatCommand(),
				new StaffChatCommand(),
				new StaffChatReload()
		);

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				commands.forEach(registrable -> registrable.register(dispatcher))
		);
	}

}
