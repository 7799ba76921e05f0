// Stand-in for Minecraft 26.x: a GUI screen with its widgets, focus and input dispatch.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

import standin.LoaderHooks;

/**
 * Escape closes every screen here with no shouldCloseOnEsc check, and Tab or arrow keys never move
 * focus, unlike Minecraft, which navigates focus with them.
 */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        focused = null;
        init();
        LoaderHooks hooks = LoaderHooks.Current.get();
        if (hooks != null) hooks.afterScreenInit(this, width, height);
    }

    protected void init() {}

    /** Stand-in: the live widget list (children, drawn and given input in order). */
    public List<AbstractWidget> standinWidgets() { return widgets; }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public AbstractWidget getFocused() { return focused; }

    public void setFocused(AbstractWidget widget) {
        if (focused != null && focused != widget) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void tick() {}

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress) {
        for (AbstractWidget widget : List.copyOf(widgets)) widget.extractRenderState(graphics, mouseX, mouseY, tickProgress);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(event, doubleClick)) {
                setFocused(widget);
                if (event.button() == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) dragging = false;
        return focused != null && focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, deltaX, deltaY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.isMouseOver(mouseX, mouseY) && widget.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) { return focused != null && focused.charTyped(event); }

    public void onClose() { minecraft.gui.setScreen(null); }

    public boolean isPauseScreen() { return true; }

    /**
     * Only the hover name is returned in this stub, whereas Minecraft returns the item's full
     * tooltip lines.
     */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) { return List.of(stack.getHoverName()); }
}
