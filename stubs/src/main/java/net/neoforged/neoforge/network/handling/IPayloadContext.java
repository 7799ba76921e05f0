// Stand-in for NeoForge: what a payload handler knows of its connection.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.Connection;

public interface IPayloadContext {
    Connection connection();
}
