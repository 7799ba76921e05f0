// Stand-in for Minecraft 26.x: a packet buffer; here an in-memory queue of written values.
package net.minecraft.network;

import java.util.ArrayDeque;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf {
    private final ArrayDeque<Object> queue = new ArrayDeque<>();
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    public RegistryAccess registryAccess() { return registryAccess; }
    public void writeVarInt(int value) { queue.add(value); }
    /**
     * Reads return the written objects, not bytes, so a read of the wrong type throws
     * ClassCastException.
     */
    public int readVarInt() { return (Integer) queue.remove(); }
    public void standinWrite(Object value) { queue.add(value); }
    public Object standinRead() { return queue.remove(); }
}
