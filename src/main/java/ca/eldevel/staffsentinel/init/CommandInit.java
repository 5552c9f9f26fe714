/*
 * Registers AdminChatCommand, StaffChatCommand and StaffChatReload with the server's Brigadier
 * dispatcher through Fabric's command registration event.
 */
package ca.eldevel.staffsentinel.init;

import ca.eldevel.staffsentinel.commands.AdminChatCommand;
import ca.eldevel.staffsentinel.commands.StaffChatCommand;
import ca.eldevel.staffsentinel.commands.StaffChatReload;
import ca.eldevel.staffsentinel.commands.interfaces.Registrable;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class CommandInit {


    public static void init() {
        // List of commands to register
        List<Registrable> commands = Arrays.asList(
                new AdminChatCommand(),
                new StaffChatCommand(),
                new StaffChatReload()
        );

        // Register the commands whenever the command dispatcher is set up
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Runs whenever the event fires, so the same three instances register again on each
            // new dispatcher; init must run before the first firing.
            commands.forEach(command -> command.register(dispatcher));
        });
    }
}
