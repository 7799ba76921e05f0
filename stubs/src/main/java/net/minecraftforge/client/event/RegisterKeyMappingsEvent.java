// Stand-in for Forge: posted once at start so mods register their key mappings.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RegisterKeyMappingsEvent {
    public static final EventBus<RegisterKeyMappingsEvent> BUS = new EventBus<>();

    public void register(KeyMapping mapping) { KeyMapping.standinRegister(mapping); }
}
