// Stand-in for Minecraft 26.x: the client instance and its state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.PrintStream;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public final MouseHandler mouseHandler = new MouseHandler();
    private final SoundManager soundManager = new SoundManager();
    private final Window window;
    private final PrintStream out;

    private Minecraft(Window window, PrintStream out) {
        this.window = window;
        this.out = out;
    }

    public static Minecraft getInstance() {
        // With no client yet, this builds a 1280×720 one at GUI scale 2, whereas the game's
        // getInstance returns the client made at startup.
        return instance != null ? instance : standinCreate(1280, 720, 2, System.out);
    }

    /** Stand-in: replaces the instance with a fresh client printing to out. */
    public static Minecraft standinCreate(int windowWidth, int windowHeight, int guiScale, PrintStream out) {
        return instance = new Minecraft(new Window(windowWidth, windowHeight, guiScale), out);
    }

    public PrintStream standinOut() { return out; }

    public Screen screen() { return screen; }

    public Window getWindow() { return window; }

    public SoundManager getSoundManager() { return soundManager; }
}
