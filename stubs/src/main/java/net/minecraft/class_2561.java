// Stand-in for Minecraft's Text (class_2561), its builders and its JSON serialization (class_2562),
// holding an Adventure component.
package net.minecraft;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

public interface class_2561 {
    String getString();

    static class_5250 method_43470(String text) {
        return new class_5250(Component.text(text));
    }

    static class_5250 method_43471(String key) {
        return new class_5250(Component.translatable(key));
    }

    class class_2562 {
        public static class_5250 method_10877(String json, class_5455.class_6890 registries) {
            return new class_5250(GsonComponentSerializer.gson().deserialize(json));
        }
    }
}
