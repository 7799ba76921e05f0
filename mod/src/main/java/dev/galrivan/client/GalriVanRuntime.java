/*
 * Connects client events to per-screen overlays and to the item browser screen. One overlay is
 * kept per container screen in a weak map; it is created when that screen initializes and is then
 * looked up by screen for tick, render, key and scroll events. Preferences are loaded once at
 * construction, and the shared session is preloaded before any of its catalog or recipes are used.
 */
package dev.galrivan.client;

import dev.galrivan.client.compat.ClientScreens;
import dev.galrivan.client.compat.CraftGraphics;
import dev.galrivan.client.compat.CraftKeyEvent;
import dev.galrivan.client.config.GalriVanPreferences;
import dev.galrivan.client.data.GalriVanSession;
import dev.galrivan.client.ui.GalriVanOverlay;
import dev.galrivan.client.ui.GalriVanScreen;
import dev.galrivan.client.ui.RecipeDetailScreen;

import java.nio.file.Path;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public final class GalriVanRuntime {
    private final GalriVanPreferences preferences;
    private final GalriVanSession session = new GalriVanSession();
    /**
     * Weak keys let an overlay be dropped once its screen is no longer referenced elsewhere; a
     * screen with no overlay makes each handler do nothing.
     */
    private final Map<Screen, GalriVanOverlay> overlays = new WeakHashMap<>();

    public GalriVanRuntime(Path configDirectory) {
        preferences = GalriVanPreferences.load(configDirectory);
    }

    public void clientTick(Minecraft client, BooleanSupplier consumeOpenClick) {
        // Runs on every tick, as well as on init and open, so the session is asked to preload
        // before any screen needs its data.
        session.preload(client);
        Screen screen = ClientScreens.current(client);
        GalriVanOverlay overlay = overlays.get(screen);
        if (overlay != null) overlay.tick();
        // Read once before the loop, so presses of the open key never open the browser while the
        // overlay's search field has focus.
        boolean searchFocused = overlay != null && overlay.isSearchFocused();
        // Calls the supplier until it returns false, even when opening is blocked; each true
        // result while opening is allowed calls open again.
        while (consumeOpenClick.getAsBoolean()) {
            // Skipped when there is no player or when the browser or recipe detail screen is
            // already shown.
            if (!searchFocused && client.player != null
                    && !(screen instanceof GalriVanScreen) && !(screen instanceof RecipeDetailScreen)) {
                open(client, screen);
            }
        }
    }

    public void screenInitialized(Minecraft client, Screen screen, int scaledWidth, int scaledHeight,
                                  Consumer<AbstractWidget> addWidget) {
        // Only container screens get an overlay, and only when the screen being initialized is the
        // one currently shown.
        if (!(screen instanceof AbstractContainerScreen<?>) || ClientScreens.current(client) != screen) {
            return;
        }
        session.preload(client);
        // A second init of the same screen reuses its overlay and only re-attaches it with the new
        // size and widget sink.
        GalriVanOverlay overlay = overlays.computeIfAbsent(screen, ignored -> new GalriVanOverlay(
                client,
                screen,
                preferences,
                session.catalog(),
                session.recipes(),
                () -> open(client, ClientScreens.current(client))
        ));
        overlay.attach(scaledWidth, scaledHeight, addWidget);
    }

    public void screenRendered(Screen screen, CraftGraphics graphics, int mouseX, int mouseY, float tickProgress) {
        GalriVanOverlay overlay = overlays.get(screen);
        if (overlay != null) overlay.render(graphics, mouseX, mouseY, tickProgress);
    }

    public void keyPressed(Screen screen, CraftKeyEvent event) {
        GalriVanOverlay overlay = overlays.get(screen);
        if (overlay != null) overlay.handleShortcut(event);
    }

    public boolean mouseScrolled(Screen screen, double mouseX, double mouseY,
                                 double horizontalAmount, double verticalAmount) {
        GalriVanOverlay overlay = overlays.get(screen);
        // Returns false when the screen has no overlay.
        return overlay != null && overlay.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    public void open(Minecraft client, Screen parent) {
        session.preload(client);
        // Availability is recomputed against the parent screen before the browser is built, and
        // only when live inventory updates are enabled.
        if (preferences.liveInventoryUpdates()) session.recipes().refreshAvailability(client, parent);
        ClientScreens.show(client, new GalriVanScreen(parent, preferences, session.catalog(), session.recipes()));
    }
}
