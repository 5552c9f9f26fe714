// Stand-in for Minecraft's MessageArgumentType (class_2196): a greedy message.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

public class class_2196 implements ArgumentType<String> {
    public static class_2196 method_9340() {
        return new class_2196();
    }

    /**
     * Raw text here; Minecraft also resolves entity selectors in it.
     */
    public static class_2561 method_9339(CommandContext<class_2168> context, String name) {
        return class_2561.method_43470(context.getArgument(name, String.class));
    }

    @Override
    public String parse(String rest) {
        return rest;
    }
}
