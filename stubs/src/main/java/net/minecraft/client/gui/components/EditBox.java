// Stand-in for Minecraft 26.x: a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        String limited = text.length() > maxLength ? text.substring(0, maxLength) : text;
        change(limited, limited.length());
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) change(value.substring(0, length), Math.min(cursor, length));
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setTextColor(int color) { textColor = color; }

    public void setTextColorUneditable(int color) { textColorUneditable = color; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    private void change(String text, int newCursor) {
        value = text;
        cursor = newCursor;
        if (responder != null) responder.accept(text);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        int codepoint = event.codepoint();
        if (!visible || !isFocused() || codepoint < 32 || codepoint == 127 || codepoint == '\u00a7') return false;
        String typed = Character.toString(codepoint);
        if (value.length() + typed.length() <= maxLength) {
            change(value.substring(0, cursor) + typed + value.substring(cursor), cursor + typed.length());
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) return false;
        // Only these six keys are handled, with no selection, clipboard or word-wise moves as in
        // the game's text field.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (cursor > 0) change(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1); }
            case GLFW.GLFW_KEY_DELETE -> { if (cursor < value.length()) change(value.substring(0, cursor) + value.substring(cursor + 1), cursor); }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        String shown = value.substring(Math.min(displayPos, value.length()));
        cursor = Math.min(value.length(), displayPos + font.plainSubstrByWidth(shown, (int) event.x() - textX()).length());
    }

    private int textX() { return bordered ? getX() + 4 : getX(); }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress) {
        int inner = bordered ? width - 8 : width;
        int y = bordered ? getY() + (height - 8) / 2 : getY();
        displayPos = Math.min(displayPos, cursor);
        while (font.width(value.substring(displayPos, cursor)) > inner) displayPos++;
        if (value.isEmpty() && !isFocused() && hint != null) {
            graphics.text(font, hint, textX(), y, textColorUneditable, true);
        } else {
            graphics.text(font, font.plainSubstrByWidth(value.substring(displayPos), inner), textX(), y, textColor, true);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.literal(value));
    }
}
