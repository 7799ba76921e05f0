// Stand-in for Minecraft 26.x: input constants (key mapping types).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    /**
     * Minecraft's Type also has SCANCODE and MOUSE.
     */
    public enum Type { KEYSYM }
}
