// Stand-in for Fabric API: per-screen key events.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeyboardEvents {
    public static Event<AllowKeyPress> allowKeyPress(Screen screen) { return ScreenEvents.standinOf(screen, "allowKeyPress"); }

    public static Event<AfterKeyPress> afterKeyPress(Screen screen) { return ScreenEvents.standinOf(screen, "afterKeyPress"); }

    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, KeyEvent event);
    }

    public interface AfterKeyPress {
        void afterKeyPress(Screen screen, KeyEvent event);
    }
}
