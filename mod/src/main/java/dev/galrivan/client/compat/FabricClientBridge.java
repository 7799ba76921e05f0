/*
 * Connects Fabric client events to the runtime. It registers an open key that is polled each
 * client tick. On every screen init it also hooks that screen's render, key-press and scroll
 * events into the runtime, wrapping the raw graphics and key events first. Widgets the runtime
 * supplies are added to the screen's widget list.
 */
package dev.galrivan.client.compat;

import dev.galrivan.client.GalriVanRuntime;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.KeyMapping;

public final class FabricClientBridge {
    private FabricClientBridge() {
    }

    public static void initialize(GalriVanRuntime runtime) {
        // Registered once; the tick callback passes consumeClick so the runtime drains queued
        // presses itself.
        KeyMapping openKey = KeyMappingHelper.registerKeyMapping(KeyBindings.createOpenKey());
        ClientTickEvents.END_CLIENT_TICK.register(client -> runtime.clientTick(client, openKey::consumeClick));

        // The per-screen hooks are registered here because they attach to a single screen
        // instance, so each initialized screen gets its own set.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            runtime.screenInitialized(client, screen, scaledWidth, scaledHeight, widget -> Screens.getWidgets(screen).add(widget));
            ScreenEvents.afterExtract(screen).register((ignored, graphics, mouseX, mouseY, tickProgress) ->
                    runtime.screenRendered(screen, CraftGraphics.wrap(graphics), mouseX, mouseY, tickProgress));
            ScreenKeyboardEvents.afterKeyPress(screen).register((ignored, event) -> runtime.keyPressed(screen, CraftKeyEvent.wrap(event)));
            // Returning false cancels vanilla scrolling when the runtime consumed the scroll
            ScreenMouseEvents.allowMouseScroll(screen).register((ignored, mouseX, mouseY, horizontalAmount, verticalAmount) ->
                    !runtime.mouseScrolled(screen, mouseX, mouseY, horizontalAmount, verticalAmount));
        });
    }

}
