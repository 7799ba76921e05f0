// Stand-in for NeoForge: registers payload types and their codecs.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadRegistrar {
    /** Clientbound play payloads by type id. */
    public static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> TO_CLIENT = new HashMap<>();

    /**
     * Returns this unchanged, whereas NeoForge's returns a registrar that marks later payloads
     * optional.
     */
    public PayloadRegistrar optional() { return this; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        TO_CLIENT.put(type.id(), codec);
        return this;
    }
}
