// Stand-in for Minecraft 26.x: the server's handler of a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Connection connection;

    public ServerGamePacketListenerImpl(ServerPlayer player, Connection connection) {
        this.player = player;
        this.connection = connection;
    }

    public Connection getConnection() { return connection; }
}
