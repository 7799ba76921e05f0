// Stand-in for Fabric API: screen init and per-screen render events.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>();
    private static final Map<Screen, Map<String, Event<?>>> PER_SCREEN = new WeakHashMap<>();

    public static Event<AfterExtract> afterExtract(Screen screen) { return standinOf(screen, "afterExtract"); }

    /** The per-screen event called name; Fabric empties a screen's events when it is initialised again. */
    @SuppressWarnings("unchecked")
    public static <T> Event<T> standinOf(Screen screen, String name) {
        // Events are created on first request for any screen, while Fabric throws when the screen
        // was never initialised.
        return (Event<T>) PER_SCREEN.computeIfAbsent(screen, s -> new HashMap<>()).computeIfAbsent(name, n -> new Event<>());
    }

    public static void standinClear(Screen screen) { PER_SCREEN.remove(screen); }

    public static void standinReset() {
        AFTER_INIT.standinClear();
        PER_SCREEN.clear();
    }

    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
