/*
 * Lets a command add itself to a Brigadier dispatcher of class_2168 sources.
 */
package ca.eldevel.staffsentinel.commands.interfaces;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;

public interface Registrable {
    void register(CommandDispatcher<class_2168> dispatcher);
}
