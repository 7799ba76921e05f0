// Stand-in for Fabric API: server side of the play channel.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    /** The integrated client can receive a type once it registered a receiver for it. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // Ignores player, unlike Fabric's per-connection check.
        return ClientPlayNetworking.RECEIVERS.containsKey(type.id());
    }
}
