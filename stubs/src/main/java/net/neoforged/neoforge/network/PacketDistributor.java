// Stand-in for NeoForge: sends payloads; to a player of the integrated server it reaches the client in memory.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.NeoForgeHooks;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NeoForgeHooks.deliver(player, payload);
    }
}
