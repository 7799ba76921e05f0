/*
 * Carries a mouse click as a position and a button number. wrap keeps the vanilla event it copied
 * from, while of builds one from numbers alone, so raw() returns null for those events.
 */
package dev.galrivan.client.compat;

import net.minecraft.client.input.MouseButtonEvent;

public final class CraftMouseEvent {
    private final MouseButtonEvent raw;
    private final double x;
    private final double y;
    private final int button;

    private CraftMouseEvent(MouseButtonEvent raw, double x, double y, int button) {
        this.raw = raw;
        this.x = x;
        this.y = y;
        this.button = button;
    }

    public static CraftMouseEvent wrap(MouseButtonEvent raw) {
        return new CraftMouseEvent(raw, raw.x(), raw.y(), raw.button());
    }

    public static CraftMouseEvent of(double x, double y, int button) {
        return new CraftMouseEvent(null, x, y, button);
    }

    public MouseButtonEvent raw() {
        return raw;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public int button() {
        return button;
    }
}
