// Stand-in for Minecraft 26.x: the in-game GUI: the open screen and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public void setScreen(Screen screen) {
        minecraft.screen = screen;
        if (screen != null) {
            screen.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }

    public final class Hud {
        public void setOverlayMessage(Component text, boolean animate) {
            // Prints the text to the client's stream instead of showing it on screen.
            minecraft.standinOut().println("overlay: " + text.getString());
        }
    }
}
