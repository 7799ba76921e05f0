/*
 * A text box that draws nothing during the screen's normal widget pass and is drawn only through
 * renderOverlay. overlayPass is true only for the span of that call.
 */
package dev.galrivan.client.compat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class OverlaySearchField extends EditBox {
    private boolean overlayPass;

    public OverlaySearchField(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }

    /**
     * Call this after the panel has been drawn. It routes through extractRenderState, so the
     * inherited rendering steps run as usual, and the flag lets the body draw.
     */
    public void renderOverlay(CraftGraphics graphics, int mouseX, int mouseY, float tickProgress) {
        overlayPass = true;
        extractRenderState(graphics.raw(), mouseX, mouseY, tickProgress);
        overlayPass = false;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress) {
        // The screen's own widget pass is skipped: the panel drawn after the screen would cover the field.
        if (overlayPass) {
            super.extractWidgetRenderState(graphics, mouseX, mouseY, tickProgress);
        }
    }
}
