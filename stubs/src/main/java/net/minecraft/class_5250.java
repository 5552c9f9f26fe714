// Stand-in for Minecraft's MutableText (class_5250): keeps the component it was built from, colours and all.
package net.minecraft;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class class_5250 implements class_2561 {
    public final Component component;

    class_5250(Component component) {
        this.component = component;
    }

    @Override
    public String getString() {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
