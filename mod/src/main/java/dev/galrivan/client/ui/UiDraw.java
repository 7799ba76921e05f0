/*
 * Draws pixel-exact rounded rectangles from horizontal one-row fills. roundedFill draws a solid
 * rounded shape. roundedPanel draws a one-pixel border ring around a fill inset by one pixel.
 * inset sets each corner row's width from a circle, and clampRadius limits the radius to half the
 * smaller side.
 */
package dev.galrivan.client.ui;

import dev.galrivan.client.compat.CraftGraphics;

final class UiDraw {
    private UiDraw() {
    }

    static void roundedPanel(CraftGraphics graphics, int x, int y, int width, int height, int radius,
                             int borderColor, int fillColor) {
        // Too thin to hold a separate fill, so the whole shape takes the border colour.
        if (width <= 2 || height <= 2) {
            roundedFill(graphics, x, y, width, height, radius, borderColor);
            return;
        }
        int r = clampRadius(radius, width, height);
        // The fill's radius is one less, so its corners sit inside the ring; a radius of 0 becomes
        // -1 here, which clampRadius raises back to 0.
        roundedFill(graphics, x + 1, y + 1, width - 2, height - 2, r - 1, fillColor);
        // The border is a one-pixel ring: its rounded rows, then its straight sides.
        for (int row = 0; row < r; row++) {
            int outer = inset(r, row);
            // inner is where each half of a ring row stops. The first row gets half the width, so
            // ringRow draws it as one solid strip. Later rows stop one pixel past the previous
            // row's inset for radius r - 1, and always at least one pixel past outer.
            int inner = row == 0 ? width / 2 : Math.max(outer + 1, 1 + inset(r - 1, row - 1));
            ringRow(graphics, x, y + row, width, outer, inner, borderColor);
            ringRow(graphics, x, y + height - 1 - row, width, outer, inner, borderColor);
        }
        int top = Math.max(r, 1);
        graphics.fill(x, y + top, x + 1, y + height - top, borderColor);
        graphics.fill(x + width - 1, y + top, x + width, y + height - top, borderColor);
        if (r == 0) {
            graphics.fill(x, y, x + width, y + 1, borderColor);
            graphics.fill(x, y + height - 1, x + width, y + height, borderColor);
        }
    }

    static void roundedFill(CraftGraphics graphics, int x, int y, int width, int height, int radius, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int r = clampRadius(radius, width, height);
        for (int row = 0; row < r; row++) {
            int inset = inset(r, row);
            graphics.fill(x + inset, y + row, x + width - inset, y + row + 1, color);
            graphics.fill(x + inset, y + height - 1 - row, x + width - inset, y + height - row, color);
        }
        // The straight band between the corner rows; with r of 0, this one fill covers the whole
        // rectangle.
        graphics.fill(x, y + r, x + width, y + height - r, color);
    }

    private static void ringRow(CraftGraphics graphics, int x, int y, int width, int outer, int inner, int color) {
        // When the two halves would meet or overlap, one strip covers the row.
        if (inner * 2 >= width) {
            graphics.fill(x + outer, y, x + width - outer, y + 1, color);
            return;
        }
        graphics.fill(x + outer, y, x + inner, y + 1, color);
        graphics.fill(x + width - inner, y, x + width - outer, y + 1, color);
    }

    private static int clampRadius(int radius, int width, int height) {
        // For example, radius 6 on a 10 by 8 rectangle becomes 4, and a negative radius becomes 0.
        return Math.max(0, Math.min(radius, Math.min(width, height) / 2));
    }

    // Horizontal inset of a row of a rounded corner, counted from the rectangle's edge.
    private static int inset(int radius, int row) {
        // Measured from the row's pixel centre to the circle's centre. For example, radius 4 row 0
        // gives dy 3.5 and sqrt(16 - 12.25) ≈ 1.94, which rounds to 2, so the inset is 2; row 3
        // gives an inset of 0.
        double dy = radius - row - 0.5D;
        return radius - (int) Math.round(Math.sqrt(radius * radius - dy * dy));
    }
}
