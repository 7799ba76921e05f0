/*
 * Shows a card for one item that lists either the recipes producing it or the recipes that use it,
 * one recipe at a time, with data read from a RecipeIndex and its inventory counts. Each frame
 * draws the header, two tabs, the current recipe laid out by its kind, a status line and a page
 * counter. While drawing, it rebuilds a list of drawn slots that the tooltip pass and the click
 * handler read afterwards. Clicking a filled slot opens a nested screen for that item with this
 * screen as parent, so closing walks back along the chain. The mode and page index are the only
 * navigation state, and tabs, arrows, scrolling and keys change them.
 */
package dev.galrivan.client.ui;

import dev.galrivan.client.compat.ClientScreens;
import dev.galrivan.client.compat.CompatScreen;
import dev.galrivan.client.compat.CraftGraphics;
import dev.galrivan.client.compat.CraftKeyEvent;
import dev.galrivan.client.compat.CraftMouseEvent;
import dev.galrivan.client.config.GalriVanPreferences;
import dev.galrivan.client.data.RecipeIndex;
import dev.galrivan.client.data.RecipeKind;
import dev.galrivan.client.data.RecipeSummary;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public final class RecipeDetailScreen extends CompatScreen {
    private static final int BACKGROUND = 0xE6202328;
    private static final int PANEL = 0xFF3A3F45;
    private static final int PANEL_ALT = 0xFF51585F;
    private static final int BORDER = 0xFFA6ADB4;
    private static final int ACCENT = 0xFFE2E5E8;
    private static final int ACCENT_DIM = 0xFF737A82;
    private static final int TEXT = 0xFFF2F7FF;
    private static final int MUTED = 0xFF8EA0B8;
    private static final int READY = 0xFF5DE4A7;
    private static final int MISSING = 0xFFFF6B7A;

    /**
     * Holds where a slot was drawn and which stack it showed, so hit tests after rendering use the
     * exact positions from the last frame.
     */
    private record RenderedSlot(int x, int y, ItemStack stack, boolean ingredient) {
    }

    private final Screen parent;
    private final ItemStack target;
    private final RecipeIndex recipes;
    private final GalriVanPreferences preferences;
    /**
     * Filled during rendering and read by the tooltip loop and click handling, so clicks act on
     * the layout of the most recently drawn frame.
     */
    private final List<RenderedSlot> renderedSlots = new ArrayList<>();

    /**
     * False selects the recipes tab and true selects the uses tab; currentIndex points into
     * currentRecipes() and is kept within its size by clampIndex and changeRecipe.
     */
    private boolean usesMode;
    private int currentIndex;
    private int cardX;
    private int cardY;
    private int cardWidth;
    private int cardHeight;

    public RecipeDetailScreen(
            final Screen parent,
            final ItemStack target,
            final boolean usesMode,
            final RecipeIndex recipes,
            final GalriVanPreferences preferences
    ) {
        super(Component.translatable(
                usesMode ? "screen.galrivan.uses_for" : "screen.galrivan.recipes_for",
                target.getHoverName()
        ));
        this.parent = parent;
        // A single-count copy, so the title, the index lookups and nested screens do not depend on
        // the stack size of the clicked item.
        this.target = target.copyWithCount(1);
        this.usesMode = usesMode;
        this.recipes = recipes;
        this.preferences = preferences;
    }

    @Override
    protected void init() {
        // The card is clamped between 250 and 360 wide and 190 and 230 tall; a 300-wide window
        // gives min(360, max(250, 276)) = 276.
        cardWidth = Math.min(360, Math.max(250, width - 24));
        cardHeight = Math.min(230, Math.max(190, height - 24));
        // Centres the card, with integer division rounding any odd leftover pixel down.
        cardX = (width - cardWidth) / 2;
        cardY = (height - cardHeight) / 2;
        // Runs on every init, so the page index is pulled back into range if the list size changed
        // since the index was set.
        clampIndex();
    }

    @Override
    protected void renderGalriVan(
            final CraftGraphics graphics,
            final int mouseX,
            final int mouseY,
            final float tickProgress
    ) {
        graphics.fill(0, 0, width, height, BACKGROUND);
        graphics.fill(cardX, cardY, cardX + cardWidth, cardY + cardHeight, PANEL);
        graphics.outline(cardX, cardY, cardWidth, cardHeight, BORDER);

        // A 24px framed box for the target icon; the item is drawn 4px inside it.
        graphics.fill(cardX + 11, cardY + 10, cardX + 35, cardY + 34, 0xFF0B121C);
        graphics.outline(cardX + 11, cardY + 10, 24, 24, BORDER);
        graphics.item(target, cardX + 15, cardY + 14);

        // Rebuilt every frame from the same key as the screen title and trimmed to the width left
        // of the icon column.
        final String title = trim(
                Component.translatable(
                        usesMode ? "screen.galrivan.uses_for" : "screen.galrivan.recipes_for",
                        target.getHoverName()
                ).getString(),
                cardWidth - 62
        );
        graphics.text(font, title, cardX + 43, cardY + 11, TEXT, false);
        graphics.text(
                font,
                trim(BuiltInRegistries.ITEM.getKey(target.getItem()).toString(), cardWidth - 62),
                cardX + 43,
                cardY + 23,
                MUTED,
                false
        );

        renderTabs(graphics, mouseX, mouseY);
        final List<RecipeSummary> current = currentRecipes();
        // Clearing the slot list here stops slots from a previous page or tab from still giving
        // tooltips or taking clicks when the list is empty.
        if (current.isEmpty()) {
            final Component empty = Component.translatable(usesMode ? "screen.galrivan.no_uses" : "screen.galrivan.no_recipes");
            graphics.centeredText(font, empty, cardX + cardWidth / 2, cardY + cardHeight / 2, MUTED);
            renderedSlots.clear();
        } else {
            final RecipeSummary summary = current.get(currentIndex);
            renderRecipe(graphics, mouseX, mouseY, summary);
            renderNavigation(graphics, mouseX, mouseY, current.size());
        }

        // The tooltip is requested after everything else has been drawn, and the loop stops at the
        // first filled slot under the cursor.
        renderVanilla(graphics, mouseX, mouseY, tickProgress);
        for (final RenderedSlot slot : renderedSlots) {
            if (!slot.stack().isEmpty() && inside(mouseX, mouseY, slot.x(), slot.y(), 22, 22)) {
                graphics.setTooltipForNextFrame(font, slot.stack(), mouseX, mouseY);
                break;
            }
        }
    }

    private void renderTabs(final CraftGraphics graphics, final int mouseX, final int mouseY) {
        final int x = cardX + 11;
        final int y = cardY + 43;
        final int gap = 5;
        // The two tabs share the card width less 11px margins on each side and a 5px gap: with a
        // width of 276, each tab is (276 - 27) / 2 = 124 wide.
        final int tabWidth = (cardWidth - 27) / 2;
        renderTab(graphics, mouseX, mouseY, x, y, tabWidth,
                Component.translatable("screen.galrivan.tab.recipes", recipes.recipesFor(target).size()),
                !usesMode);
        renderTab(graphics, mouseX, mouseY, x + tabWidth + gap, y, tabWidth,
                Component.translatable("screen.galrivan.tab.uses", recipes.usesFor(target).size()),
                usesMode);
    }

    private void renderTab(
            final CraftGraphics graphics,
            final int mouseX,
            final int mouseY,
            final int x,
            final int y,
            final int tabWidth,
            final Component label,
            final boolean active
    ) {
        final boolean hovered = inside(mouseX, mouseY, x, y, tabWidth, 21);
        // The active fill takes priority over the hover fill, and hover takes priority over the
        // default fill.
        graphics.fill(x, y, x + tabWidth, y + 21, active ? ACCENT_DIM : hovered ? PANEL_ALT : 0xFF0C131E);
        graphics.outline(x, y, tabWidth, 21, active ? ACCENT : BORDER);
        final String text = trim(label.getString(), tabWidth - 8);
        // Centred by the measured width of the already-trimmed text.
        graphics.text(font, text, x + (tabWidth - font.width(text)) / 2, y + 7, active ? TEXT : MUTED, false);
    }

    private void renderRecipe(
            final CraftGraphics graphics,
            final int mouseX,
            final int mouseY,
            final RecipeSummary summary
    ) {
        // Cleared at the start so each frame records only this recipe's slots; every
        // renderStackSlot call below appends to the list.
        renderedSlots.clear();
        final int bodyTop = cardY + 72;

        graphics.text(font, Component.translatable(summary.kind().translationKey()), cardX + 14, bodyTop, ACCENT, false);
        // The station slot is passed as a non-ingredient that is always available, so it never
        // gets the missing outline.
        if (!summary.station().isEmpty()) {
            graphics.text(font, Component.translatable("screen.galrivan.station"), cardX + cardWidth - 94, bodyTop, MUTED, false);
            renderStackSlot(graphics, summary.station(), cardX + cardWidth - 33, bodyTop - 6, false, true, mouseX, mouseY);
        }

        // Each layout starts at its own offset below the kind label; other kinds show only the
        // label, the station and the status.
        switch (summary.kind()) {
            case CRAFTING -> renderCrafting(graphics, mouseX, mouseY, summary, bodyTop + 18);
            case FURNACE -> renderFurnace(graphics, mouseX, mouseY, summary, bodyTop + 30);
            case STONECUTTING -> renderStonecutting(graphics, mouseX, mouseY, summary, bodyTop + 35);
            case SMITHING -> renderSmithing(graphics, mouseX, mouseY, summary, bodyTop + 35);
            default -> {
            }
        }

        // Zero missing slots shows the ready text in READY colour, and any other count shows that
        // count in MISSING colour.
        final int missing = summary.missingIngredientSlots(recipes.inventory());
        final Component status = missing == 0
                ? Component.translatable("screen.galrivan.recipe_ready")
                : Component.translatable("screen.galrivan.recipe_missing", missing);
        graphics.text(font, status, cardX + 14, cardY + cardHeight - 43, missing == 0 ? READY : MISSING, false);

        if (summary.kind() == RecipeKind.FURNACE) {
            // The duration is in ticks, and dividing by 20 gives seconds: 200 ticks shows as 10.0.
            final Component details = Component.translatable(
                    "screen.galrivan.furnace_details",
                    summary.duration() / 20.0F,
                    summary.experience()
            );
            graphics.text(font, details, cardX + 14, cardY + cardHeight - 31, MUTED, false);
        }
    }

    private void renderCrafting(
            final CraftGraphics graphics,
            final int mouseX,
            final int mouseY,
            final RecipeSummary summary,
            final int y
    ) {
        final int startX = cardX + 28;
        // Always draws a 3x3 grid. Ingredients are read row by row using the recipe's own grid
        // width, so in a 2-wide recipe, row 1 column 0 reads index 1*2+0 = 2. Cells outside the
        // recipe's width or height are drawn empty.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                final int x = startX + column * 24;
                final int slotY = y + row * 24;
                // The ingredient index also serves as the cycle offset, so neighbouring slots with
                // the same alternatives show different items.
                final int ingredientIndex = row * summary.gridWidth() + column;
                if (column < summary.gridWidth() && row < summary.gridHeight()
                        && ingredientIndex < summary.ingredients().size()) {
                    renderDisplaySlot(graphics, summary.ingredients().get(ingredientIndex), x, slotY,
                            true, mouseX, mouseY, ingredientIndex);
                } else {
                    renderEmptySlot(graphics, x, slotY);
                }
            }
        }

        final int outputX = cardX + cardWidth - 58;
        final int outputY = y + 24;
        // The arrow sits just past the three 24px columns (72px) of the grid.
        graphics.text(font, "\u2192", startX + 88, outputY + 7, ACCENT, false);
        renderStackSlot(graphics, summary.result(), outputX, outputY, false, false, mouseX, mouseY);
    }

    private void renderFurnace(
            final CraftGraphics graphics,
            final int mouseX,
            final int mouseY,
            final RecipeSummary summary,
            final int y
    ) {
        final int inputX = cardX + 48;
        // The input uses cycle offset 0. The fuel uses offset 1 and is not an ingredient, so a
        // fuel slot never shows the missing outline.
        renderDisplaySlot(graphics, summary.ingredients().getFirst(), inputX, y,
                true, mouseX, mouseY, 0);
        graphics.text(font, Component.translatable("screen.galrivan.fuel"), inputX - 2, y + 28, MUTED, false);
        renderDisplaySlot(graphics, summary.fuel(), inputX + 42, y + 23,
                false, mouseX, mouseY, 1);
        graphics.text(font, "\u2192", cardX + cardWidth / 2 - 4, y + 7, ACCENT, false);
        renderStackSlot(graphics, summary.result(), cardX + cardWidth - 70, y,
                false, false, mouseX, mouseY);
    }

    private void renderStonecutting(
            final CraftGraphics graphics,
            final int mouseX,
            final int mouseY,
            final RecipeSummary summary,
            final int y
    ) {
        renderDisplaySlot(graphics, summary.ingredients().getFirst(), cardX + 52, y,
                true, mouseX, mouseY, 0);
        graphics.text(font, "\u2192", cardX + cardWidth / 2 - 4, y + 7, ACCENT, false);
        renderStackSlot(graphics, summary.result(), cardX + cardWidth - 72, y,
                false, false, mouseX, mouseY);
    }

    private void renderSmithing(
            final CraftGraphics graphics,
            final int mouseX,
            final int mouseY,
            final RecipeSummary summary,
            final int y
    ) {
        final int startX = cardX + 28;
        // Slots are 28px apart, and a "+" is drawn in the 6px gap after every slot except the
        // last.
        for (int index = 0; index < summary.ingredients().size(); index++) {
            renderDisplaySlot(graphics, summary.ingredients().get(index), startX + index * 28, y,
                    true, mouseX, mouseY, index);
            if (index < summary.ingredients().size() - 1) {
                graphics.text(font, "+", startX + index * 28 + 22, y + 7, MUTED, false);
            }
        }
        graphics.text(font, "\u2192", cardX + cardWidth - 96, y + 7, ACCENT, false);
        renderStackSlot(graphics, summary.result(), cardX + cardWidth - 59, y,
                false, false, mouseX, mouseY);
    }

    /**
     * With three alternatives, at second 1000 and offset 2, the index is (1000 + 2) % 3 = 0.
     */
    private void renderDisplaySlot(
            final CraftGraphics graphics,
            final List<ItemStack> options,
            final int x,
            final int y,
            final boolean ingredient,
            final int mouseX,
            final int mouseY,
            final int cycleOffset
    ) {
        // Cycles through the alternatives once per second, offset per slot.
        final ItemStack stack = options.isEmpty()
                ? ItemStack.EMPTY
                : options.get((int) ((System.currentTimeMillis() / 1000L + cycleOffset) % options.size()))
                .copyWithCount(1);
        // Non-ingredient slots always count as available; an ingredient slot counts as available
        // when any alternative's item has a positive inventory count.
        final boolean available = !ingredient || options.stream()
                .anyMatch(option -> recipes.inventory().getOrDefault(option.getItem(), 0) > 0);
        renderStackSlot(graphics, stack, x, y, ingredient, available, mouseX, mouseY);
    }

    private void renderStackSlot(
            final CraftGraphics graphics,
            final ItemStack stack,
            final int x,
            final int y,
            final boolean ingredient,
            final boolean available,
            final int mouseX,
            final int mouseY
    ) {
        // The same 22x22 box is used for the tooltip and click hit tests.
        final boolean hovered = inside(mouseX, mouseY, x, y, 22, 22);
        graphics.fill(x, y, x + 22, y + 22, hovered ? PANEL_ALT : 0xFF0B121C);
        // The missing outline takes priority over the hover highlight for unavailable ingredients.
        graphics.outline(
                x,
                y,
                22,
                22,
                ingredient && !available ? MISSING : hovered ? ACCENT : BORDER
        );
        if (!stack.isEmpty()) {
            graphics.item(stack, x + 3, y + 3);
        }
        // Every drawn stack is recorded, empty ones included; the tooltip and click loops skip
        // empty stacks.
        renderedSlots.add(new RenderedSlot(x, y, stack, ingredient));
    }

    /**
     * Not recorded in renderedSlots, so grid filler cells never show tooltips or respond to
     * clicks.
     */
    private void renderEmptySlot(final CraftGraphics graphics, final int x, final int y) {
        graphics.fill(x, y, x + 22, y + 22, 0xFF0B121C);
        graphics.outline(x, y, 22, 22, BORDER);
    }

    private void renderNavigation(
            final CraftGraphics graphics,
            final int mouseX,
            final int mouseY,
            final int recipeCount
    ) {
        final int y = cardY + cardHeight - 22;
        final int center = cardX + cardWidth / 2;
        // The arrow hit areas are 22x18 boxes around the glyphs; craftMouseClicked repeats these
        // coordinates, so both places must change together.
        final boolean previousHovered = inside(mouseX, mouseY, center - 65, y - 3, 22, 18);
        final boolean nextHovered = inside(mouseX, mouseY, center + 43, y - 3, 22, 18);
        graphics.text(font, "\u2039", center - 59, y, previousHovered ? ACCENT : MUTED, false);
        // The page counter is shown one-based.
        graphics.text(font, Component.literal((currentIndex + 1) + " / " + recipeCount), center - 16, y, TEXT, false);
        graphics.text(font, "\u203a", center + 50, y, nextHovered ? ACCENT : MUTED, false);
    }

    @Override
    protected boolean craftMouseClicked(final CraftMouseEvent event, final boolean doubleClick) {
        // The tab geometry repeats renderTabs; if only one of them changes, clicks land on the
        // wrong tab.
        final int tabX = cardX + 11;
        final int tabY = cardY + 43;
        final int gap = 5;
        final int tabWidth = (cardWidth - 27) / 2;
        if (inside(event.x(), event.y(), tabX, tabY, tabWidth, 21)) {
            usesMode = false;
            currentIndex = 0;
            return true;
        }
        if (inside(event.x(), event.y(), tabX + tabWidth + gap, tabY, tabWidth, 21)) {
            usesMode = true;
            currentIndex = 0;
            return true;
        }

        final int navigationY = cardY + cardHeight - 22;
        final int center = cardX + cardWidth / 2;
        if (inside(event.x(), event.y(), center - 65, navigationY - 3, 22, 18)) {
            changeRecipe(-1);
            return true;
        }
        if (inside(event.x(), event.y(), center + 43, navigationY - 3, 22, 18)) {
            changeRecipe(1);
            return true;
        }

        // Uses the slots from the last frame, and the first match wins.
        for (final RenderedSlot slot : renderedSlots) {
            if (!slot.stack().isEmpty() && inside(event.x(), event.y(), slot.x(), slot.y(), 22, 22)) {
                // Button 1 (right click) opens the uses tab; any other button opens the recipes
                // tab.
                final boolean showUses = event.button() == 1;
                // The clicked item's registry id is marked as recent before the nested screen
                // opens.
                preferences.markRecent(BuiltInRegistries.ITEM.getKey(slot.stack().getItem()).toString());
                // This screen is passed as the parent, so closing the new screen returns here.
                ClientScreens.show(minecraft, new RecipeDetailScreen(
                        this,
                        slot.stack(),
                        showUses,
                        recipes,
                        preferences
                ));
                return true;
            }
        }

        return mouseClickedVanilla(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(
            final double mouseX,
            final double mouseY,
            final double scrollX,
            final double scrollY
    ) {
        // Scrolling up shows the previous recipe and scrolling down the next, but only while the
        // cursor is over the card.
        if (scrollY != 0.0 && inside(mouseX, mouseY, cardX, cardY, cardWidth, cardHeight)) {
            changeRecipe(scrollY > 0.0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected boolean craftKeyPressed(final CraftKeyEvent event) {
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                // Goes through onClose, so Backspace returns to the parent screen.
                onClose();
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                changeRecipe(-1);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                changeRecipe(1);
                return true;
            }
            case GLFW.GLFW_KEY_R -> {
                // The R and U keys mirror the tab clicks, including the reset to the first page.
                usesMode = false;
                currentIndex = 0;
                return true;
            }
            case GLFW.GLFW_KEY_U -> {
                usesMode = true;
                currentIndex = 0;
                return true;
            }
            case GLFW.GLFW_KEY_F -> {
                // Toggles the favourite for the screen's target by registry id, not for a hovered
                // slot.
                preferences.toggleFavorite(BuiltInRegistries.ITEM.getKey(target.getItem()).toString());
                return true;
            }
            default -> {
            }
        }
        // Keys not handled above go to the vanilla handler.
        return keyPressedVanilla(event);
    }

    private void changeRecipe(final int delta) {
        final int size = currentRecipes().size();
        // With zero or one recipe the index stays put, which also keeps floorMod from dividing by
        // zero.
        if (size <= 1) {
            return;
        }
        // floorMod wraps in both directions: index 0 with delta -1 and size 4 gives 3.
        currentIndex = Math.floorMod(currentIndex + delta, size);
    }

    private List<RecipeSummary> currentRecipes() {
        // Both lists are fetched from the index on each call rather than cached here.
        return usesMode ? recipes.usesFor(target) : recipes.recipesFor(target);
    }

    private void clampIndex() {
        final int size = currentRecipes().size();
        // An empty list gives 0; otherwise the index is clamped into 0..size-1, so 5 with three
        // recipes becomes 2.
        currentIndex = size == 0 ? 0 : Math.max(0, Math.min(currentIndex, size - 1));
    }

    private String trim(final String value, final int availableWidth) {
        if (font.width(value) <= availableWidth) {
            return value;
        }
        // Cuts the text to the available width minus the ellipsis width, then appends the ellipsis
        // so the result still fits; Math.max keeps the cut width from going negative.
        return font.plainSubstrByWidth(value, Math.max(0, availableWidth - font.width("\u2026"))) + "\u2026";
    }

    private static boolean inside(
            final double mouseX,
            final double mouseY,
            final int x,
            final int y,
            final int targetWidth,
            final int targetHeight
    ) {
        // The right and bottom edges are excluded, so two adjacent boxes never both match the same
        // point.
        return mouseX >= x && mouseX < x + targetWidth && mouseY >= y && mouseY < y + targetHeight;
    }

    @Override
    public void onClose() {
        // Returns to the parent screen instead of closing all screens.
        ClientScreens.show(minecraft, parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
