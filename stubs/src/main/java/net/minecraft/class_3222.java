// Stand-in for Minecraft's ServerPlayerEntity (class_3222): prints and keeps what it is sent.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1297 {
    public final Set<String> permissions;
    public final List<class_2561> received = new CopyOnWriteArrayList<>();

    /** The UUID is the one an offline-mode server derives from the name. */
    public class_3222(String name, MinecraftServer server, int permissionLevel, Set<String> permissions) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), server, permissionLevel);
        this.permissions = permissions;
    }

    public void method_43496(class_2561 message) {
        received.add(message);
        System.out.println("[to " + name + "] " + message.getString());
    }
}
