// Stand-in Minecraft server: does the host's part for the mod on its classpath (fabric.mod.json, its
// main entrypoints and mixins, the server-starting and command-registration events) and runs lines
// typed at its console. It starts the Discord stand-in first, so that JDA logs in to that.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2797;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5455;

import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.DiscordStandIn;

public class MinecraftServer {
    public final DiscordStandIn discord;
    private final class_3324 players = new class_3324();
    private final class_5455.class_6890 registries = new class_5455.class_6890() { };
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final List<Class<?>> mixins = new ArrayList<>();
    /** What the console was told. */
    public final List<class_2561> console = new ArrayList<>();

    private MinecraftServer(DiscordStandIn discord) {
        this.discord = discord;
    }

    /** Options: --token TOKEN, the bot token the Discord stand-in accepts; --channels ID,ID, its text channels. */
    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        int token = options.indexOf("--token");
        int channels = options.indexOf("--channels");
        MinecraftServer server = start(token < 0 ? null : args[token + 1],
                channels < 0 ? List.of() : Arrays.asList(args[channels + 1].split(",")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        System.exit(0);
    }

    public static MinecraftServer start(String token, List<String> channels) throws Exception {
        MinecraftServer server = new MinecraftServer(DiscordStandIn.start(token, channels));
        // Reading fabric.mod.json and constructing entrypoints is Fabric Loader's job in a real
        // game; here only the main entrypoints and the mixin lists are used.
        JsonObject mod = read("fabric.mod.json");
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement file : mod.getAsJsonArray("mixins")) {
            JsonObject config = read(file.getAsString());
            for (JsonElement mixin : config.getAsJsonArray("mixins")) {
                server.mixins.add(Class.forName(config.get("package").getAsString() + "." + mixin.getAsString()));
            }
        }
        ServerLifecycleEvents.SERVER_STARTING.fire(listener -> listener.onServerStarting(server));
        CommandRegistrationCallback.EVENT.fire(callback -> callback.register(server.dispatcher, server.registries, "DEDICATED"));
        return server;
    }

    private static JsonObject read(String resource) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(MinecraftServer.class.getClassLoader().getResourceAsStream(resource))) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public class_3324 method_3760() {
        return players;
    }

    public class_5455.class_6890 method_30611() {
        return registries;
    }

    public void tellConsole(class_2561 message) {
        console.add(message);
        System.out.println("[console] " + message.getString());
    }

    /**
     * One console line: "/command" as the console, "join NAME [op] [PERMISSION...]", "NAME: TEXT" (a command
     * where TEXT starts with "/", else chat) or "discord CHANNEL AUTHOR: TEXT".
     */
    public void run(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ");
        int colon = line.indexOf(": ");
        class_3222 player = colon > 0 ? player(line.substring(0, colon)) : null;
        if (line.startsWith("/")) {
            command(line.substring(1), null);
        } else if (words[0].equals("join")) {
            Set<String> permissions = new HashSet<>(Arrays.asList(words).subList(2, words.length));
            players.method_14571().add(new class_3222(words[1], this, permissions.remove("op") ? 4 : 0, permissions));
        } else if (words[0].equals("discord") && colon > 0) {
            discord.post(words[1], line.substring(words[0].length() + words[1].length() + 2, colon), line.substring(colon + 2));
        } else if (player != null) {
            String text = line.substring(colon + 2);
            if (text.startsWith("/")) {
                command(text.substring(1), player);
            } else {
                chat(player, text);
            }
        } else {
            tellConsole(class_2561.method_43470("Unknown line: " + line));
        }
    }

    private class_3222 player(String name) {
        return players.method_14571().stream().filter(player -> player.name.equals(name)).findFirst().orElse(null);
    }

    private void command(String command, class_3222 player) {
        class_2168 source = new class_2168(this, player);
        try {
            dispatcher.execute(command, source);
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470(String.valueOf(e.getMessage())));
        }
    }

    /** Chat goes to the mixins' handlers, then, unless one cancelled it, to every player. */
    public void chat(class_3222 player, String text) throws ReflectiveOperationException {
        // Real Mixin merges mixins into the target class at load time; here each mixin class is
        // constructed anew per chat line, each public @Shadow field gets the sender, and each
        // public @Inject method is called with the packet, whatever its target, all sharing one
        // CallbackInfo, so handlers after a cancelling one still run.
        CallbackInfo info = new CallbackInfo("onChatMessage", true);
        for (Class<?> mixin : mixins) {
            Object handler = mixin.getConstructor().newInstance();
            for (Field field : mixin.getFields()) {
                if (field.isAnnotationPresent(Shadow.class)) {
                    field.set(handler, player);
                }
            }
            for (Method method : mixin.getMethods()) {
                if (method.isAnnotationPresent(Inject.class)) {
                    method.invoke(handler, new class_2797(text), info);
                }
            }
        }
        if (!info.isCancelled()) {
            class_2561 message = class_2561.method_43470("<" + player.name + "> " + text);
            players.method_14571().forEach(receiver -> receiver.method_43496(message));
        }
    }
}
