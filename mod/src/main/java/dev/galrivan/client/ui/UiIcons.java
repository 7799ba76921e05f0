/*
 * Draws one of nine icons, chosen by the constants below, from a 192x192 atlas of 64px cells,
 * scaled to the requested size.
 */
package dev.galrivan.client.ui;

import dev.galrivan.client.compat.CraftGraphics;

final class UiIcons {
    static final int ALL = 0;
    static final int CRAFTABLE = 1;
    static final int MISSING_ONE = 2;
    static final int FAVORITE = 3;
    static final int RECENT = 4;
    static final int RECIPES = 5;
    static final int CAN_MAKE = 6;
    static final int FOCUS = 7;
    static final int SETTINGS = 8;

    private static final int ATLAS_SIZE = 192;
    private static final int SOURCE_CELL = 64;
    private static final String TEXTURE_PATH = "textures/gui/galrivan_icons.png";

    private UiIcons() {
    }

    static void draw(final CraftGraphics graphics, final int icon, final int x, final int y, final int size) {
        // Icons sit in a 3x3 grid of cells inside the atlas.
        final int u = (icon % 3) * SOURCE_CELL;
        // Icon 7 is in column 7 % 3 = 1 and row 7 / 3 = 2, so u is 64 and v is 128.
        final int v = (icon / 3) * SOURCE_CELL;
        graphics.blit("galrivan", TEXTURE_PATH, x, y, u, v, size, size, SOURCE_CELL, SOURCE_CELL, ATLAS_SIZE, ATLAS_SIZE);
    }
}
