// Stand-in host: NeoForge/FML around the game's steps (real event buses).
package standin;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.Arrays;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NeoForgeHooks implements LoaderHooks {
    public static void reset() {
        // Replaces the game event bus with a fresh one, whereas in NeoForge EVENT_BUS is a final
        // field built once, so its listeners stay for the whole session.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        PayloadRegistrar.TO_CLIENT.clear();
        RegisterClientPayloadHandlersEvent.HANDLERS.clear();
    }

    @Override
    public void start(ClassLoader modLoader, Path modPath, Path configDir) throws Exception {
        FMLPaths.CONFIGDIR.standinSet(configDir);
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        var ids = Host.modIds(modPath, "META-INF/neoforge.mods.toml");
        for (Class<?> c : Host.annotated(modPath, modLoader, Mod.class)) {
            Mod mod = c.getAnnotation(Mod.class);
            if (!ids.contains(mod.value()) || !Arrays.asList(mod.dist()).contains(Dist.CLIENT)) continue;
            Constructor<?> k = c.getDeclaredConstructors()[0];
            // Only IEventBus and Dist parameters are filled in, and any other parameter gets null,
            // whereas FML also passes the mod's container to a ModContainer parameter.
            k.newInstance(Arrays.stream(k.getParameterTypes()).map(t -> t == IEventBus.class ? modBus : t == Dist.class ? Dist.CLIENT : null).toArray());
        }
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());
    }

    /** PacketDistributor.sendToPlayer: the payload through its codec to the client's handler. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(ServerPlayer player, CustomPacketPayload payload) {
        var id = payload.type().id();
        var codec = PayloadRegistrar.TO_CLIENT.get(id);
        if (codec == null) throw new IllegalStateException("payload type not registered: " + id);
        IPayloadHandler handler = RegisterClientPayloadHandlersEvent.HANDLERS.get(id);
        if (handler != null) handler.handle(Host.roundTrip(codec, payload), () -> player.connection.getConnection());
    }

    @Override
    public void joined(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    @Override
    public void left() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    @Override
    public void endClientTick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void afterScreenInit(Screen screen, int width, int height) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
    }

    @Override
    public void afterScreenRender(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, tickProgress));
    }

    @Override
    public boolean allowKeyPress(Screen screen, KeyEvent event) {
        return !NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, event)).isCanceled();
    }

    @Override
    public void afterKeyPress(Screen screen, KeyEvent event) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, event));
    }

    @Override
    public boolean allowMouseClick(Screen screen, MouseButtonEvent event) {
        return !NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, event)).isCanceled();
    }

    @Override
    public boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontal, double vertical) {
        return !NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, mouseX, mouseY, horizontal, vertical)).isCanceled();
    }
}
