// Stand-in for NeoForge: mod-bus event to register payload types.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /**
     * The version is ignored here, while NeoForge uses it to match channels between sides.
     */
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(); }
}
