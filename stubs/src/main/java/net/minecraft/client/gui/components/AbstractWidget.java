// Stand-in for Minecraft 26.x: a GUI widget with bounds, focus and click handling.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public abstract class AbstractWidget {
    /**
     * Fixed at construction, while the game's widget can be moved with setX and setY.
     */
    private final int x, y;
    protected int width, height;
    private final Component message;
    public boolean active = true;
    public boolean visible = true;
    protected boolean isHovered;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress) {
        if (!visible) return;
        isHovered = isMouseOver(mouseX, mouseY);
        extractWidgetRenderState(graphics, mouseX, mouseY, tickProgress);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, message);
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    protected boolean isValidClickButton(MouseButtonInfo info) { return info.button() == 0; }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || !visible || !isValidClickButton(event.buttonInfo()) || !isMouseOver(event.x(), event.y())) return false;
        playDownSound(Minecraft.getInstance().getSoundManager());
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {}

    public void playDownSound(SoundManager sounds) {
        sounds.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * Always false here; the game's widget calls onRelease and returns true for a valid button.
     */
    public boolean mouseReleased(MouseButtonEvent event) { return false; }

    /**
     * Always false here; the game's widget calls onDrag and returns true for a valid button.
     */
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) { return false; }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }

    public boolean keyPressed(KeyEvent event) { return false; }

    public boolean charTyped(CharacterEvent event) { return false; }

    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isFocused() { return focused; }
}
