/*
 * Holds one static MinecraftServer reference; getServer returns null until setServer runs, and
 * each later call replaces it.
 */
package ca.eldevel.staffsentinel.util;

import net.minecraft.server.MinecraftServer;

public class ServerInstance {
    private static MinecraftServer server;

    public static void setServer(MinecraftServer server) {
        ServerInstance.server = server;
    }

    public static MinecraftServer getServer() {
        return server;
    }
}
