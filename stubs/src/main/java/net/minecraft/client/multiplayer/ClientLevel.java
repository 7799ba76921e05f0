// Stand-in for Minecraft 26.x: the client's level.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(RegistryAccess registryAccess) { super(registryAccess); }
}
