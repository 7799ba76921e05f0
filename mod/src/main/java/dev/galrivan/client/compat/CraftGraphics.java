/*
 * Wraps a GuiGraphicsExtractor so that the UI code draws through a small, fixed set of methods.
 * Most calls forward unchanged. outline builds a one-pixel frame from four fills, and blit builds
 * the texture identifier from a namespace and path and draws it with the GUI textured pipeline.
 * raw exposes the wrapped object for widgets that render into it directly. translate and scale
 * change the shared pose for everything drawn after them, so they belong between push and pop.
 */
package dev.galrivan.client.compat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class CraftGraphics {
    private final GuiGraphicsExtractor raw;

    private CraftGraphics(GuiGraphicsExtractor raw) {
        this.raw = raw;
    }

    public static CraftGraphics wrap(GuiGraphicsExtractor raw) {
        return new CraftGraphics(raw);
    }

    public GuiGraphicsExtractor raw() {
        return raw;
    }

    /**
     * Takes two corner coordinates, not a position and size.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        raw.fill(x1, y1, x2, y2, color);
    }

    /**
     * The top and bottom rows span the full width, and the side columns skip the corner pixels
     * those rows already cover; for example, a height of 4 gives side columns over rows y+1 to
     * y+3.
     */
    public void outline(int x, int y, int width, int height, int color) {
        raw.fill(x, y, x + width, y + 1, color);
        raw.fill(x, y + height - 1, x + width, y + height, color);
        raw.fill(x, y + 1, x + 1, y + height - 1, color);
        raw.fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        raw.text(font, text, x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        raw.text(font, text, x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        raw.centeredText(font, text, x, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        raw.item(stack, x, y);
    }

    public void blit(String namespace, String path, int x, int y, float u, float v, int width, int height,
                     int sourceWidth, int sourceHeight, int atlasWidth, int atlasHeight) {
        // The texture is always drawn with the GUI textured pipeline; only the identifier varies.
        raw.blit(RenderPipelines.GUI_TEXTURED, Identifier.fromNamespaceAndPath(namespace, path), x, y, u, v,
                width, height, sourceWidth, sourceHeight, atlasWidth, atlasHeight);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        raw.enableScissor(x1, y1, x2, y2);
    }

    public void disableScissor() {
        raw.disableScissor();
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        raw.setTooltipForNextFrame(font, stack, x, y);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        raw.setTooltipForNextFrame(font, text, x, y);
    }

    /**
     * Every push needs a matching pop, or the translation and scale carry into later drawing.
     */
    public void push() {
        raw.pose().pushMatrix();
    }

    public void pop() {
        raw.pose().popMatrix();
    }

    public void translate(float x, float y) {
        raw.pose().translate(x, y);
    }

    public void scale(float x, float y) {
        raw.pose().scale(x, y);
    }
}
