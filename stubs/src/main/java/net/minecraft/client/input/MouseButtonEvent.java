// Stand-in for Minecraft 26.x: a mouse button event at GUI-scaled coordinates.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() { return buttonInfo.button(); }
}
