// Stand-in host: Fabric Loader and Fabric API around the game's steps.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Path;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class FabricHooks implements LoaderHooks {
    public static void reset() {
        ClientTickEvents.END_CLIENT_TICK.standinClear();
        ScreenEvents.standinReset();
        ClientPlayConnectionEvents.JOIN.standinClear();
        ClientPlayConnectionEvents.DISCONNECT.standinClear();
        ServerPlayConnectionEvents.JOIN.standinClear();
        ClientPlayNetworking.RECEIVERS.clear();
        PayloadTypeRegistry.clientboundPlay().codecs.clear();
    }

    @Override
    public void start(ClassLoader modLoader, Path modPath, Path configDir) throws Exception {
        FabricLoader.standinSet(configDir, modLoader);
        String text = Host.readModFile(modPath, "fabric.mod.json");
        if (text == null) throw new IllegalStateException("no fabric.mod.json in " + modPath);
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        for (EntrypointContainer<ModInitializer> c : FabricLoader.entrypoints(json, "main", ModInitializer.class, modLoader)) {
            c.getEntrypoint().onInitialize();
        }
        for (EntrypointContainer<ClientModInitializer> c : FabricLoader.entrypoints(json, "client", ClientModInitializer.class, modLoader)) {
            c.getEntrypoint().onInitializeClient();
        }
    }

    /** The server's payload, encoded and decoded by its codec, to the client's receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void deliver(CustomPacketPayload payload) {
        var id = payload.type().id();
        var codec = PayloadTypeRegistry.clientboundPlay().codecs.get(id);
        if (codec == null) throw new IllegalStateException("payload type not registered: " + id);
        ClientPlayNetworking.PlayPayloadHandler receiver = ClientPlayNetworking.RECEIVERS.get(id);
        if (receiver != null) receiver.receive((CustomPacketPayload) Host.roundTrip(codec, payload), Minecraft::getInstance);
    }

    @Override
    public void joined(ServerPlayer player) {
        for (var l : ServerPlayConnectionEvents.JOIN.standinListeners()) l.onPlayReady(player.connection, FabricHooks::deliver, player.level().getServer());
        // Payloads the client sends are dropped here, whereas Fabric's sender delivers them to the
        // server.
        PacketSender toServer = payload -> {};
        for (var l : ClientPlayConnectionEvents.JOIN.standinListeners()) l.onPlayReady(Minecraft.getInstance().player, toServer, Minecraft.getInstance());
    }

    @Override
    public void left() {
        // Only the client's DISCONNECT listeners run, while Fabric would also fire
        // ServerPlayConnectionEvents.DISCONNECT for the leaving player.
        for (var l : ClientPlayConnectionEvents.DISCONNECT.standinListeners()) l.onPlayDisconnect(Minecraft.getInstance().player, Minecraft.getInstance());
    }

    @Override
    public void endClientTick() {
        for (var l : ClientTickEvents.END_CLIENT_TICK.standinListeners()) l.onEndTick(Minecraft.getInstance());
    }

    @Override
    public void afterScreenInit(Screen screen, int width, int height) {
        // Only AFTER_INIT listeners run here, while Fabric also fires BEFORE_INIT ahead of the
        // screen's init.
        ScreenEvents.standinClear(screen);
        for (var l : ScreenEvents.AFTER_INIT.standinListeners()) l.afterInit(Minecraft.getInstance(), screen, width, height);
    }

    @Override
    public void afterScreenRender(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress) {
        for (var l : ScreenEvents.afterExtract(screen).standinListeners()) l.afterExtract(screen, graphics, mouseX, mouseY, tickProgress);
    }

    @Override
    public boolean allowKeyPress(Screen screen, KeyEvent event) {
        for (var l : ScreenKeyboardEvents.allowKeyPress(screen).standinListeners()) if (!l.allowKeyPress(screen, event)) return false;
        return true;
    }

    @Override
    public void afterKeyPress(Screen screen, KeyEvent event) {
        for (var l : ScreenKeyboardEvents.afterKeyPress(screen).standinListeners()) l.afterKeyPress(screen, event);
    }

    @Override
    public boolean allowMouseClick(Screen screen, MouseButtonEvent event) {
        for (var l : ScreenMouseEvents.allowMouseClick(screen).standinListeners()) if (!l.allowMouseClick(screen, event)) return false;
        return true;
    }

    @Override
    public boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontal, double vertical) {
        for (var l : ScreenMouseEvents.allowMouseScroll(screen).standinListeners()) if (!l.allowMouseScroll(screen, mouseX, mouseY, horizontal, vertical)) return false;
        return true;
    }
}
