/*
 * Carries a key press as a key code, scan code and modifier bits, along with the vanilla event it
 * came from when there is one. wrap copies the fields from a vanilla event, while of builds an
 * event from numbers alone and leaves raw null.
 */
package dev.galrivan.client.compat;

import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public final class CraftKeyEvent {
    private final KeyEvent raw;
    private final int key;
    private final int scanCode;
    private final int modifiers;

    private CraftKeyEvent(KeyEvent raw, int key, int scanCode, int modifiers) {
        this.raw = raw;
        this.key = key;
        this.scanCode = scanCode;
        this.modifiers = modifiers;
    }

    public static CraftKeyEvent wrap(KeyEvent raw) {
        return new CraftKeyEvent(raw, raw.key(), raw.scancode(), raw.modifiers());
    }

    public static CraftKeyEvent of(int key, int scanCode, int modifiers) {
        return new CraftKeyEvent(null, key, scanCode, modifiers);
    }

    public KeyEvent raw() {
        return raw;
    }

    public int key() {
        return key;
    }

    public int scanCode() {
        return scanCode;
    }

    public int modifiers() {
        return modifiers;
    }

    /**
     * Compares the key code only, so Escape still matches with any modifiers held.
     */
    public boolean isEscape() {
        return key == GLFW.GLFW_KEY_ESCAPE;
    }
}
