// Stand-in for Minecraft 26.x: the player on the server side.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final ServerLevel level;
    private final GameProfile gameProfile;

    public ServerPlayer(ServerLevel level, Inventory inventory, GameProfile gameProfile) {
        super(inventory);
        this.level = level;
        this.gameProfile = gameProfile;
        // Set at construction here, whereas Minecraft assigns it only when the player joins the
        // server.
        this.connection = new ServerGamePacketListenerImpl(this, new Connection());
    }

    public ServerLevel level() { return level; }
    public GameProfile getGameProfile() { return gameProfile; }
}
