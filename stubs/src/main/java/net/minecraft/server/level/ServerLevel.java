// Stand-in for Minecraft 26.x: the server's level.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, RegistryAccess registryAccess) {
        super(registryAccess);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
}
