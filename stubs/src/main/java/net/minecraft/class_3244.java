// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244), the mixin's target.
package net.minecraft;

public class class_3244 {
    public class_3222 field_14140;
}
