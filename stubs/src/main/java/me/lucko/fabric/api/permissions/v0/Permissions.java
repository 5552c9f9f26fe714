// Stand-in for the Fabric permissions API: a player has the permissions the stand-in server granted it.
package me.lucko.fabric.api.permissions.v0;

import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

public class Permissions {
    public static boolean check(class_1297 entity, String permission) {
        return entity instanceof class_3222 player && player.permissions.contains(permission);
    }

    /** A source that has the permission, or else the operator level, may use the command. */
    public static Predicate<class_2168> require(String permission, int defaultRequiredLevel) {
        return source -> check(source.method_9228(), permission) || source.method_9259(defaultRequiredLevel);
    }
}
