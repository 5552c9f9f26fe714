// Stand-in for Minecraft's ServerCommandSource (class_2168): a player, or the console where it has none.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_1297 method_9228() {
        return player;
    }

    public class_3222 method_44023() {
        return player;
    }

    /** The console has every permission level. */
    public boolean method_9259(int level) {
        return player == null || player.method_5687(level);
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /**
     * Ignores broadcastToOps; Minecraft also sends the feedback to other operators when it is
     * true.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        method_9213(feedback.get());
    }

    public void method_9213(class_2561 message) {
        if (player != null) {
            player.method_43496(message);
        } else {
            server.tellConsole(message);
        }
    }
}
