/*
 * Queues the given key mapping for registration when Forge fires its key-mapping registration
 * event.
 */
package dev.galrivan.forge.compat;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

public final class ForgeKeyRegistration {
    private ForgeKeyRegistration() {}

    public static void register(final KeyMapping mapping) {
        RegisterKeyMappingsEvent.BUS.addListener(event -> event.register(mapping));
    }
}
