// Stand-in for Minecraft 26.x: a key mapping with its category; presses are counted until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();
    private final int key;
    private int clicks;

    /**
     * Unlike the game, the constructor registers nothing, so call standinRegister.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.key = key;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public static List<KeyMapping> standinAll() { return REGISTERED; }

    public static void standinRegister(KeyMapping mapping) { REGISTERED.add(mapping); }

    public static void standinReset() { REGISTERED.clear(); }

    /** Stand-in: a press of key clicks every registered mapping bound to it. */
    public static void standinPress(int key) {
        for (KeyMapping mapping : REGISTERED) if (mapping.key == key) mapping.clicks++;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
