// Stand-in host: Forge around the game's steps.
package standin;

import java.nio.file.Path;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ForgeHooks implements LoaderHooks {
    public static void reset() {
        RegisterKeyMappingsEvent.BUS.standinClear();
        TickEvent.ClientTickEvent.Post.BUS.standinClear();
        ScreenEvent.Init.Post.BUS.standinClear();
        ScreenEvent.Render.Post.BUS.standinClear();
        ScreenEvent.KeyPressed.Post.BUS.standinClear();
        ScreenEvent.MouseScrolled.Pre.BUS.standinClear();
    }

    @Override
    public void start(ClassLoader modLoader, Path modPath, Path configDir) throws Exception {
        FMLPaths.CONFIGDIR.standinSet(configDir);
        var ids = Host.modIds(modPath, "META-INF/mods.toml");
        for (Class<?> c : Host.annotated(modPath, modLoader, Mod.class)) {
            if (ids.contains(c.getAnnotation(Mod.class).value())) c.getDeclaredConstructor().newInstance();
        }
        RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent());
    }

    /** The mod listens to no connection event on Forge. */
    @Override
    public void joined(ServerPlayer player) {
    }

    @Override
    public void left() {
    }

    @Override
    public void endClientTick() {
        // Only the Post phase is posted, while Forge also posts ClientTickEvent.Pre at the start
        // of each tick.
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    @Override
    public void afterScreenInit(Screen screen, int width, int height) {
        ScreenEvent.Init.Post.BUS.post(new ScreenEvent.Init.Post(screen));
    }

    @Override
    public void afterScreenRender(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress) {
        ScreenEvent.Render.Post.BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, tickProgress));
    }

    @Override
    public boolean allowKeyPress(Screen screen, KeyEvent event) {
        // Allows every key without posting ScreenEvent.KeyPressed.Pre, which Forge posts and lets
        // listeners cancel.
        return true;
    }

    @Override
    public void afterKeyPress(Screen screen, KeyEvent event) {
        ScreenEvent.KeyPressed.Post.BUS.post(new ScreenEvent.KeyPressed.Post(screen, event.key(), event.scancode(), event.modifiers()));
    }

    @Override
    public boolean allowMouseClick(Screen screen, MouseButtonEvent event) {
        // Allows every click without posting ScreenEvent.MouseButtonPressed.Pre, which Forge posts
        // and lets listeners cancel.
        return true;
    }

    @Override
    public boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontal, double vertical) {
        return !ScreenEvent.MouseScrolled.Pre.BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, mouseX, mouseY, horizontal, vertical));
    }
}
