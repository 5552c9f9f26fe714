/*
 * Contract for command groups: each implementation adds its own nodes to the given dispatcher.
 */
package ca.eldevel.staffsentinel.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;

public interface Registrable {
	void register(CommandDispatcher<class_2168> dispatcher);
}
