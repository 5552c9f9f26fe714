package ca.eldevel.staffsentinel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/** The stand-in server as a test starts it; each test class runs in a JVM of its own. */
final class TestServer {
    static final Path CONFIG = Path.of("config/staffsentinel.json");
    static final String DISCORD = "\"discord_bot_token\":\"secret\",\"discord_enable\":true,"
            + "\"ADMIN_DISCORD_CHANNEL_ID\":\"111\",\"STAFF_DISCORD_CHANNEL_ID\":\"222\"";

    static void writeConfig(String settings) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, "{\"settingConfig\":{" + settings + "}}");
    }

    /** Starts with the given settings; the Discord stand-in accepts "secret" and has channels 111, 222 and 333. */
    static MinecraftServer start(String settings) throws Exception {
        writeConfig(settings);
        return MinecraftServer.start("secret", List.of("111", "222", "333"));
    }

    /** What the action logs: slf4j-simple writes to System.err. */
    static String logged(Callable<?> action) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            action.call();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    static class_3222 join(MinecraftServer server, String line) throws Exception {
        server.run("join " + line);
        List<class_3222> players = server.method_3760().method_14571();
        return players.get(players.size() - 1);
    }

    /** What the player was sent, with its colours, as MiniMessage writes them. */
    static List<String> received(class_3222 player) {
        return player.received.stream().map(TestServer::mini).toList();
    }

    static String mini(class_2561 text) {
        return MiniMessage.miniMessage().serialize(((class_5250) text).component);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
