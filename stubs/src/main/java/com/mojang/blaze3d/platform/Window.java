// Stand-in for Minecraft 26.x: the game window's size and GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getHeight() { return height; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (width + guiScale - 1) / guiScale; }
    public int getGuiScaledHeight() { return (height + guiScale - 1) / guiScale; }
}
