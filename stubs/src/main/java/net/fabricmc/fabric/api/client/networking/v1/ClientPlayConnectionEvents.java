// Stand-in for Fabric API: client connection events.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>();
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    public interface Join {
        /**
         * The handler is an Object here, where Fabric passes a ClientPacketListener.
         */
        void onPlayReady(Object handler, PacketSender sender, Minecraft client);
    }

    public interface Disconnect {
        void onPlayDisconnect(Object handler, Minecraft client);
    }
}
