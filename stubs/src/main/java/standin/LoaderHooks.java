// Stand-in host: what the chosen loader (Fabric, Forge or NeoForge) does around the game's own steps.
package standin;

import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.level.ServerPlayer;

public interface LoaderHooks {
    /** The loader in use; the client stand-in calls it, the launcher sets it. */
    final class Current {
        private static LoaderHooks hooks;
        private Current() {}
        public static LoaderHooks get() { return hooks; }
        public static void set(LoaderHooks value) { hooks = value; }
    }

    /** Loads the mod from modPath through modLoader and runs its entry points as this loader does. */
    void start(ClassLoader modLoader, Path modPath, Path configDir) throws Exception;

    /** Both sides' connection events; the server side first, as a player joins an integrated server. */
    void joined(ServerPlayer serverPlayer);

    void left();

    void endClientTick();

    /** After Screen.init ran the screen's own init. */
    void afterScreenInit(Screen screen, int width, int height);

    void afterScreenRender(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress);

    /** False cancels the screen's own handling. */
    boolean allowKeyPress(Screen screen, KeyEvent event);

    void afterKeyPress(Screen screen, KeyEvent event);

    boolean allowMouseClick(Screen screen, MouseButtonEvent event);

    boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontal, double vertical);
}
