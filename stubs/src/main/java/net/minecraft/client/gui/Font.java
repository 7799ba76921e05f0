// Stand-in for Minecraft 26.x: the GUI font, with a fixed advance of 6 px per character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    /**
     * Every code point is 6 px here, while real glyph widths vary.
     */
    public int width(String text) { return text.codePointCount(0, text.length()) * 6; }

    public int width(Component text) { return width(text.getString()); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / 6);
        return text.codePointCount(0, text.length()) <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
