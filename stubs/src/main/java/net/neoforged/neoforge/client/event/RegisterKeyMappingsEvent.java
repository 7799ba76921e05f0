// Stand-in for NeoForge: mod-bus event to register key mappings and their categories.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public void register(KeyMapping mapping) { KeyMapping.standinRegister(mapping); }

    public void registerCategory(KeyMapping.Category category) { KeyMapping.Category.register(category.id()); }
}
