// Stand-in for NeoForge: which payload channels both sides of a connection know.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

public final class NetworkRegistry {
    public static boolean hasChannel(Connection connection, ConnectionProtocol protocol, Identifier id) {
        // This ignores connection and protocol, while NeoForge checks the connection's negotiated
        // channels.
        return PayloadRegistrar.TO_CLIENT.containsKey(id) && RegisterClientPayloadHandlersEvent.HANDLERS.containsKey(id);
    }
}
