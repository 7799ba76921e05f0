package dev.galrivan.api.client;

import net.minecraft.client.gui.screens.Screen;

/**
 * Has a single method, so a lambda can be registered. Returning false hides the overlay.
 */
@FunctionalInterface
public interface GalriVanScreenPolicy {

    /**
     * Returns whether the overlay may be shown on the given screen at the given window size.
     */
    boolean allowOverlay(Screen screen, int windowWidth, int windowHeight);
}
