// Stand-in for brigadier's CommandNode: a literal, or an argument where it has a type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final CommandNode<S> redirect;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command, CommandNode<S> redirect) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.redirect = redirect;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** A child of the same name is merged into the one already there, as brigadier does. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> child = children.putIfAbsent(node.name, node);
        if (child != null) {
            if (node.command != null) {
                child.command = node.command;
            }
            node.children.values().forEach(child::addChild);
        }
    }

    /** Reads this node off the front of the input: returns what follows it, or null where it doesn't match. */
    public String parse(String input, Map<String, Object> arguments) {
        if (type != null) {
            arguments.put(name, type.parse(input));
            return "";
        }
        if (input.equals(name)) {
            return "";
        }
        return input.startsWith(name + " ") ? input.substring(name.length() + 1) : null;
    }
}
