// Stand-in for brigadier's CommandDispatcher: registers literal commands and runs a line of input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** A node the source can't use isn't matched. A redirect forwards only what follows its node to the target's children; a bare node runs its own command. */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        String rest = input;
        while (!rest.isEmpty()) {
            CommandNode<S> parent = node.getRedirect() == null ? node : node.getRedirect();
            node = null;
            for (CommandNode<S> child : parent.getChildren()) {
                String remaining = child.canUse(source) ? child.parse(rest, arguments) : null;
                if (remaining != null) {
                    node = child;
                    rest = remaining;
                    break;
                }
            }
            if (node == null) {
                break;
            }
        }
        if (node == null || node.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
