// Stand-in for NeoForge: mod-bus event to register the client's payload handlers.
package net.neoforged.neoforge.client.network.event;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class RegisterClientPayloadHandlersEvent extends Event implements IModBusEvent {
    /**
     * Static and shared by every event, whereas NeoForge keeps client handlers in its registry
     * instead.
     */
    public static final Map<Identifier, IPayloadHandler<?>> HANDLERS = new HashMap<>();

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        HANDLERS.put(type.id(), handler);
    }
}
