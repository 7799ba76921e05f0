// Stand-in for Minecraft 26.x: the mouse's state in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double y;
    private boolean leftPressed;

    public boolean isLeftPressed() { return leftPressed; }
    public double ypos() { return y; }

    public void setPressed(boolean pressed) { leftPressed = pressed; }

    public void setYpos(double y) { this.y = y; }
}
