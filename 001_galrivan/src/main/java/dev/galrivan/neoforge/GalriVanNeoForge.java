package dev.galrivan.neoforge;

import com.mojang.blaze3d.platform.InputConstants;

import dev.galrivan.client.GalriVanCore;
import dev.galrivan.client.GalriVanRuntime;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

@Mod(value = "galrivan", dist = Dist.CLIENT)
public final class GalriVanNeoForge {
    private static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
            net.minecraft.resources.Identifier.fromNamespaceAndPath("galrivan", "controls"));
    private static final KeyMapping OPEN_KEY = new KeyMapping("key.galrivan.open",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);
    private static final GalriVanRuntime RUNTIME = new GalriVanRuntime(FMLPaths.CONFIGDIR.get());

    public GalriVanNeoForge(IEventBus modEventBus) {
        modEventBus.addListener(RegisterKeyMappingsEvent.class, event -> {
            event.registerCategory(CATEGORY);
            event.register(OPEN_KEY);
        });

        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class,
                event -> RUNTIME.clientTick(Minecraft.getInstance(), OPEN_KEY::consumeClick));
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Init.Post.class,
                event -> RUNTIME.screenInitialized(Minecraft.getInstance(), event.getScreen(),
                        event.getScreen().width, event.getScreen().height, event::addListener));
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Render.Post.class,
                event -> RUNTIME.screenRendered(event.getScreen(), event.getGuiGraphics(),
                        event.getMouseX(), event.getMouseY(), event.getPartialTick()));
        NeoForge.EVENT_BUS.addListener(ScreenEvent.KeyPressed.Post.class,
                event -> RUNTIME.keyPressed(event.getScreen(), event.getKeyEvent()));
        NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseScrolled.Pre.class, event -> {
            if (RUNTIME.mouseScrolled(event.getScreen(), event.getMouseX(), event.getMouseY(),
                    event.getScrollDeltaX(), event.getScrollDeltaY())) {
                event.setCanceled(true);
            }
        });
        GalriVanCore.LOGGER.info("All Items View initialized on NeoForge");
    }
}
