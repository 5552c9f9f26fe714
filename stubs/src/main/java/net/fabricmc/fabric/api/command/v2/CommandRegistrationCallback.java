// Stand-in for Fabric API's CommandRegistrationCallback. The registry access is the server's
// registries and the environment a plain name, as nothing here reads them.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_5455;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>();

    void register(CommandDispatcher<class_2168> dispatcher, class_5455.class_6890 registryAccess, String environment);
}
