// Stand-in for Minecraft 26.x: GUI drawing; the stand-in records each frame's texts, items, textures and tooltip.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<float[]> scissors = new ArrayDeque<>();
    private final List<String> frame = new ArrayList<>();
    private String tooltip;

    public GuiGraphicsExtractor(Font font, int guiWidth, int guiHeight) {
        scissors.push(new float[] {0, 0, guiWidth, guiHeight});
    }

    /** Stand-in: what this frame drew, in order, then the deferred tooltip. */
    public List<String> standinFrame() {
        List<String> lines = new ArrayList<>(frame);
        if (tooltip != null) lines.add("tooltip \"" + tooltip + "\"");
        return lines;
    }

    public Matrix3x2fStack pose() { return pose; }

    public void nextStratum() {}

    /**
     * Draws and records nothing, so fills never show up in standinFrame.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        String at = text.isEmpty() ? null : place(x, y, font.width(text), font.lineHeight);
        if (at != null) frame.add("text " + at + " \"" + text + "\"");
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }

    public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x, y, color, true); }

    public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color, true); }

    public void centeredText(Font font, Component text, int x, int y, int color) { centeredText(font, text.getString(), x, y, color); }

    public void item(ItemStack stack, int x, int y) {
        String at = stack.isEmpty() ? null : place(x, y, 16, 16);
        if (at != null) frame.add("item " + at + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount());
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        // Nothing is drawn; only the texture id is recorded, with no position and no scissor test.
        frame.add("texture " + texture);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        frame.add("texture " + texture);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f()), b = pose.transformPosition(x2, y2, new Vector2f());
        float[] outer = scissors.peek();
        scissors.push(new float[] {Math.max(outer[0], Math.min(a.x, b.x)), Math.max(outer[1], Math.min(a.y, b.y)),
                Math.min(outer[2], Math.max(a.x, b.x)), Math.min(outer[3], Math.max(a.y, b.y))});
    }

    public void disableScissor() {
        // The full-screen base entry is never popped, so extra calls are ignored where the game
        // throws a scissor stack underflow.
        if (scissors.size() > 1) scissors.pop();
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        setComponentTooltipForNextFrame(font, Screen.getTooltipFromItem(Minecraft.getInstance(), stack), x, y);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setComponentTooltipForNextFrame(font, List.of(text), x, y);
    }

    /** As in the game, the first tooltip set in a frame is the one drawn. */
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        if (tooltip == null) tooltip = lines.stream().map(Component::getString).collect(Collectors.joining(" | "));
    }

    /** Draws a tooltip now. */
    public void tooltip(Font font, List<ClientTooltipComponent> lines, int x, int y, ClientTooltipPositioner positioner,
                        Identifier style, boolean focused) {
        frame.add("tooltip \"" + lines.stream().map(ClientTooltipComponent::standinText).filter(line -> !line.isEmpty())
                .collect(Collectors.joining(" | ")) + "\"");
    }

    /** The transformed top-left corner, or null when the rectangle lies outside the current scissor. */
    private String place(int x, int y, int width, int height) {
        Vector2f a = pose.transformPosition(x, y, new Vector2f()), b = pose.transformPosition(x + width, y + height, new Vector2f());
        float[] clip = scissors.peek();
        if (Math.max(a.x, b.x) <= clip[0] || Math.min(a.x, b.x) >= clip[2] || Math.max(a.y, b.y) <= clip[1] || Math.min(a.y, b.y) >= clip[3]) {
            return null;
        }
        return Math.round(a.x) + " " + Math.round(a.y);
    }
}
