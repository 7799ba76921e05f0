/*
 * Adapts vanilla Screen entry points to the mod's wrapper types. Rendering, mouse clicks and key
 * presses arrive through final overrides that wrap the vanilla argument and call a protected hook.
 * Subclasses override the hooks, and reach the vanilla behaviour through the methods ending in
 * Vanilla, which pass the unwrapped object from raw() back to Screen.
 */
package dev.galrivan.client.compat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class CompatScreen extends Screen {
    protected CompatScreen(Component title) {
        super(title);
    }

    /**
     * Final so subclasses cannot bypass the wrapper; they implement renderGalriVan instead.
     */
    @Override
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress) {
        renderGalriVan(CraftGraphics.wrap(graphics), mouseX, mouseY, tickProgress);
    }

    protected abstract void renderGalriVan(CraftGraphics graphics, int mouseX, int mouseY, float tickProgress);

    protected final void renderVanilla(CraftGraphics graphics, int mouseX, int mouseY, float tickProgress) {
        super.extractRenderState(graphics.raw(), mouseX, mouseY, tickProgress);
    }

    @Override
    public final boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return craftMouseClicked(CraftMouseEvent.wrap(event), doubleClick);
    }

    /**
     * The default hook falls through to vanilla handling, so a subclass that does not override it
     * acts like a plain Screen for clicks.
     */
    protected boolean craftMouseClicked(CraftMouseEvent event, boolean doubleClick) {
        return mouseClickedVanilla(event, doubleClick);
    }

    protected final boolean mouseClickedVanilla(CraftMouseEvent event, boolean doubleClick) {
        return super.mouseClicked(event.raw(), doubleClick);
    }

    @Override
    public final boolean keyPressed(KeyEvent event) {
        return craftKeyPressed(CraftKeyEvent.wrap(event));
    }

    protected boolean craftKeyPressed(CraftKeyEvent event) {
        return keyPressedVanilla(event);
    }

    protected final boolean keyPressedVanilla(CraftKeyEvent event) {
        return super.keyPressed(event.raw());
    }

    /**
     * Returns true for every subclass unless it is overridden.
     */
    public boolean isInGameUi() {
        return true;
    }
}
