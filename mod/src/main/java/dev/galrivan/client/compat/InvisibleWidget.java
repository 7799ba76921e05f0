/*
 * A widget that joins the screen's input handling but draws nothing, because the panel paints its
 * area itself. The vanilla entry points are final and forward to the craft hooks, which take
 * CraftMouseEvent wrappers. mouseClicked goes to craftMouseClicked, whose default passes back to
 * the vanilla handling through mouseClickedVanilla. onClick always reaches craftOnClick, which
 * subclasses must implement.
 */
package dev.galrivan.client.compat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;

public abstract class InvisibleWidget extends AbstractWidget {
    protected InvisibleWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Override
    protected final void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress) {
        // Draws nothing: the panel draws itself after the screen.
    }

    @Override
    protected final boolean isValidClickButton(MouseButtonInfo info) {
        // Accepts every mouse button, so a subclass that needs a particular button must check the
        // event itself.
        return true;
    }

    @Override
    public final boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return craftMouseClicked(CraftMouseEvent.wrap(event), doubleClick);
    }

    protected boolean craftMouseClicked(CraftMouseEvent event, boolean doubleClick) {
        return mouseClickedVanilla(event, doubleClick);
    }

    /**
     * Lets a subclass that overrides craftMouseClicked still fall back to the inherited click
     * handling.
     */
    protected final boolean mouseClickedVanilla(CraftMouseEvent event, boolean doubleClick) {
        return super.mouseClicked(event.raw(), doubleClick);
    }

    @Override
    public final void onClick(MouseButtonEvent event, boolean doubleClick) {
        craftOnClick(CraftMouseEvent.wrap(event), doubleClick);
    }

    protected abstract void craftOnClick(CraftMouseEvent event, boolean doubleClick);
}
