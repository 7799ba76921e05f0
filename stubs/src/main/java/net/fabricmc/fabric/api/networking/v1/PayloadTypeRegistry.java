// Stand-in for Fabric API: payload types and their codecs.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>();
    public final Map<Identifier, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() { return CLIENTBOUND_PLAY; }

    public <T extends CustomPacketPayload> void registerLarge(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec, int maxPayloadSize) {
        // maxPayloadSize is ignored, and a repeated id replaces the codec, where Fabric throws.
        codecs.put(type.id(), codec);
    }
}
