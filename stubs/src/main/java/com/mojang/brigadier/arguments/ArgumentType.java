// Stand-in for brigadier's ArgumentType. The stand-in dispatcher knows greedy arguments only: an
// argument is handed the rest of the line.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String rest);
}
