/*
 * Wires Forge client events to one runtime. The open key is registered first, then tick,
 * screen-init, render, key-press and scroll events each forward their data to the matching runtime
 * method, all sharing the same runtime and key.
 */
package dev.galrivan.forge.compat;

import dev.galrivan.client.GalriVanRuntime;
import dev.galrivan.client.compat.CraftGraphics;
import dev.galrivan.client.compat.LoaderInput;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;

public final class ForgeClientBridge {
    private ForgeClientBridge() {}

    public static void initialize(final GalriVanRuntime runtime, final KeyMapping openKey) {
        ForgeKeyRegistration.register(openKey);
        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
            // The click check is passed as a method reference, so the runtime decides when a
            // queued press of the open key is consumed.
            runtime.clientTick(Minecraft.getInstance(), openKey::consumeClick);
        });
        ScreenEvent.Init.Post.BUS.addListener(event -> {
            // Passing event::addListener lets the runtime add its own widgets to each newly built
            // screen.
            runtime.screenInitialized(Minecraft.getInstance(), event.getScreen(), event.getScreen().width, event.getScreen().height, event::addListener);
        });
        ScreenEvent.Render.Post.BUS.addListener(event -> {
            runtime.screenRendered(event.getScreen(), CraftGraphics.wrap(event.getGuiGraphics()), event.getMouseX(), event.getMouseY(), event.getPartialTick());
        });
        ScreenEvent.KeyPressed.Post.BUS.addListener(event -> {
            runtime.keyPressed(event.getScreen(), LoaderInput.keyEvent(event));
        });
        ScreenEvent.MouseScrolled.Pre.BUS.addListener(event -> {
            // The Pre phase runs before the screen handles the scroll, and the runtime's boolean
            // becomes this listener's result.
            return runtime.mouseScrolled(event.getScreen(), event.getMouseX(), event.getMouseY(), event.getDeltaX(), event.getDeltaY());
        });
    }
}
