// Stand-in for the Fabric permissions API: a player has the permissions the stand-in server granted it.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

public class Permissions {
    public static boolean check(class_1297 entity, String permission) {
        return entity instanceof class_3222 player && player.permissions.contains(permission);
    }
}
