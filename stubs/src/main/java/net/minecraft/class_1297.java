// Stand-in for Minecraft's Entity (class_1297), with the members this mod calls.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    public final String name;
    private final UUID uuid;
    private final MinecraftServer server;
    private final int permissionLevel;

    public class_1297(String name, UUID uuid, MinecraftServer server, int permissionLevel) {
        this.name = name;
        this.uuid = uuid;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    /**
     * Plain name text here; Minecraft's display name also adds team decoration and a hover event.
     */
    public class_2561 method_5476() {
        return class_2561.method_43470(name);
    }

    public String method_5845() {
        return uuid.toString();
    }

    public UUID method_5667() {
        return uuid;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }
}
