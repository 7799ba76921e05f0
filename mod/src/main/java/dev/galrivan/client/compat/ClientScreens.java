/*
 * Static helpers to read the client's current screen and to open a screen through the client's
 * gui.
 */
package dev.galrivan.client.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ClientScreens {
    private ClientScreens() {
    }

    public static Screen current(Minecraft client) {
        return client.screen;
    }

    public static void show(Minecraft client, Screen screen) {
        client.gui.setScreen(screen);
    }
}
