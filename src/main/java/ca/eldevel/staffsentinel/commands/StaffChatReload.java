/*
 * Registers /staffsentinelreload and its alias /ssreload. Both names run
 * StaffChatConfig.reloadConfig and return 1.
 */
package ca.eldevel.staffsentinel.commands;

import ca.eldevel.staffsentinel.commands.interfaces.Registrable;
import ca.eldevel.staffsentinel.config.StaffChatConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.class_2168;

public class StaffChatReload implements Registrable {


    @Override
    public void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> mainCommand = LiteralArgumentBuilder.literal("staffsentinelreload");
        LiteralArgumentBuilder<class_2168> aliasCommand = LiteralArgumentBuilder.literal("ssreload");

        dispatcher.register(mainCommand.executes(context -> {
            StaffChatConfig.reloadConfig();
            return 1;
        }));
        CommandNode<class_2168> reloadCommandNode = dispatcher.register(mainCommand);
        // The alias copies the main node's command and also redirects to it, so either name runs
        // the same reload.
        dispatcher.register(aliasCommand.executes(reloadCommandNode.getCommand()).redirect(reloadCommandNode));
    }

}
