/*
 * Lists the distinct items that can be crafted from one ingredient and lets the player open the
 * recipe detail for any of them. init builds the sorted list of output groups from the recipe
 * index, then derives the card, grid and row geometry from the window size. Rendering, click
 * hit-testing and scrolling all read those layout fields and scrollRow. scrollRow is kept in range
 * by clampScroll after every change. Closing shows the parent screen again, and a detail screen
 * opened from here takes this screen as its parent.
 */
package dev.galrivan.client.ui;

import dev.galrivan.client.compat.ClientScreens;
import dev.galrivan.client.compat.CompatScreen;
import dev.galrivan.client.compat.CraftGraphics;
import dev.galrivan.client.compat.CraftMouseEvent;
import dev.galrivan.client.config.GalriVanPreferences;
import dev.galrivan.client.data.RecipeIndex;
import dev.galrivan.client.data.RecipeSummary;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * "What can you make with ..." list. Shows the outputs of the recipes that use the given ingredient,
 * with several recipes for the same output item collapsed into one entry.
 */
public final class CraftableFromScreen extends CompatScreen {
    private static final int BACKGROUND = 0xEC202328;
    private static final int PANEL = 0xF23A3F45;
    private static final int CELL = 0xE64B5259;
    private static final int CELL_HOVER = 0xFF616970;
    private static final int BORDER = 0xFFA6ADB4;
    private static final int TEXT = 0xFFF2F7FF;
    private static final int MUTED = 0xFF95A7BD;
    private static final int READY = 0xFF5DE4A7;
    private static final int CLOSE = 0xFFFFD166;

    private final Screen parent;
    private final ItemStack ingredient;
    private final RecipeIndex recipes;
    private final GalriVanPreferences preferences;
    /**
     * Empty until init runs; rebuilt on every init, so a resize also refreshes the list against
     * the current inventory.
     */
    private List<OutputGroup> outputs = List.of();
    /**
     * Cleared and set again on each frame by renderOutputs, then read in the same frame to queue
     * the item tooltip.
     */
    private OutputGroup hoveredOutput;
    private int cardX;
    private int cardY;
    private int cardWidth;
    private int cardHeight;
    private int gridX;
    private int gridY;
    private int columns;
    private int visibleRows;
    /**
     * Counted in rows, not items: the first visible output is at index scrollRow * columns.
     */
    private int scrollRow;

    public CraftableFromScreen(Screen parent, ItemStack ingredient, RecipeIndex recipes, GalriVanPreferences preferences) {
        super(Component.translatable("screen.galrivan.can_make.title", ingredient.getHoverName()));
        this.parent = parent;
        // A single-item copy, so the caller's stack is never changed and the header icon draws
        // without a count.
        this.ingredient = ingredient.copyWithCount(1);
        this.recipes = recipes;
        this.preferences = preferences;
    }

    @Override
    protected void init() {
        outputs = collectOutputs();
        // The card keeps a 12 px margin on each side, held between 280x190 and 650x400; a 400-wide
        // window gives a 376-wide card.
        cardWidth = Math.min(650, Math.max(280, width - 24));
        cardHeight = Math.min(400, Math.max(190, height - 24));
        cardX = (width - cardWidth) / 2;
        cardY = (height - cardHeight) / 2;
        gridX = cardX + 14;
        gridY = cardY + 63;
        // Each column needs 126 px of the width inside the 14 px side padding, so a 376-wide card
        // gives (376 - 28) / 126 = 2 columns, and never fewer than one.
        columns = Math.max(1, (cardWidth - 28) / 126);
        // Rows are 43 px apart below a 91 px reserve; a 276-high card fits (276 - 91) / 43 = 4
        // rows.
        visibleRows = Math.max(1, (cardHeight - 91) / 43);
        // A smaller window can leave fewer rows than before, so the old scroll position may now be
        // past the end.
        clampScroll();
    }

    private List<OutputGroup> collectOutputs() {
        // Insertion order is kept, and the later stable sort keeps that first-seen order among
        // groups that tie on both missing count and name.
        Map<Item, List<RecipeSummary>> grouped = new LinkedHashMap<>();
        for (RecipeSummary summary : recipes.usesFor(ingredient)) {
            if (!summary.result().isEmpty()) {
                // Grouping is by Item alone, so recipes whose results share an item but differ in
                // count or data fold into one entry.
                grouped.computeIfAbsent(summary.result().getItem(), ignored -> new ArrayList<>()).add(summary);
            }
        }
        // Each group shows the first recipe's result and takes the smallest missing-slot count
        // among its recipes. A group with recipes missing 2 and 0 slots is shown as ready. Groups
        // are sorted by that count, then by display name ignoring case.
        return grouped.values().stream()
                .map(summaries -> new OutputGroup(
                        summaries.getFirst().result().copy(),
                        List.copyOf(summaries),
                        summaries.stream()
                                .mapToInt(summary -> summary.missingIngredientSlots(recipes.inventory()))
                                .min()
                                .orElse(Integer.MAX_VALUE)))
                .sorted(Comparator.comparingInt(OutputGroup::missing)
                        .thenComparing(group -> group.stack().getHoverName().getString(), String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    @Override
    protected void renderGalriVan(CraftGraphics graphics, int mouseX, int mouseY, float tickProgress) {
        // Read on each frame, so a changed accent theme shows without a re-init.
        int accent = preferences.accentTheme().accent();
        graphics.fill(0, 0, width, height, BACKGROUND);
        UiDraw.roundedPanel(graphics, cardX, cardY, cardWidth, cardHeight, 10, BORDER, PANEL);
        UiDraw.roundedPanel(graphics, cardX + 14, cardY + 12, 32, 32, 7, BORDER, 0xFF0A111A);
        graphics.item(ingredient, cardX + 22, cardY + 20);
        // The title starts 56 px in and must stop before the close button at the right edge, hence
        // the 116 px taken off.
        String title = trim(Component.translatable("screen.galrivan.can_make.title", ingredient.getHoverName()).getString(),
                cardWidth - 116);
        graphics.text(font, title, cardX + 56, cardY + 15, TEXT, false);
        // Counts ready output groups, not individual recipes.
        long readyCount = outputs.stream().filter(output -> output.missing() == 0).count();
        graphics.text(font, Component.translatable("screen.galrivan.can_make.summary", outputs.size(), readyCount),
                cardX + 56, cardY + 29, MUTED, false);
        renderClose(graphics, mouseX, mouseY, accent);
        renderOutputs(graphics, mouseX, mouseY, accent);
        renderVanilla(graphics, mouseX, mouseY, tickProgress);
        // Set after all other drawing so the tooltip lies over the grid.
        if (hoveredOutput != null) {
            graphics.setTooltipForNextFrame(font, hoveredOutput.stack(), mouseX, mouseY);
        }
    }

    private void renderClose(CraftGraphics graphics, int mouseX, int mouseY, int accent) {
        // This rectangle must match the one craftMouseClicked tests for the close action.
        int x = cardX + cardWidth - 38;
        int y = cardY + 14;
        boolean hovered = inside(mouseX, mouseY, x, y, 24, 24);
        UiDraw.roundedPanel(graphics, x, y, 24, 24, 7, hovered ? accent : BORDER, 0xFF101A26);
        graphics.text(font, "\u00d7", x + 8, y + 8, hovered ? CLOSE : MUTED, false);
    }

    private void renderOutputs(CraftGraphics graphics, int mouseX, int mouseY, int accent) {
        // Reset first so a stale hover cannot remain once the pointer leaves the grid or the list
        // is empty.
        hoveredOutput = null;
        if (outputs.isEmpty()) {
            graphics.centeredText(font, Component.translatable("screen.galrivan.can_make.empty"),
                    cardX + cardWidth / 2, cardY + cardHeight / 2, MUTED);
            return;
        }
        int start = scrollRow * columns;
        int capacity = visibleRows * columns;
        // The inner width minus the 6 px gaps is split evenly; a 376-wide card with 2 columns
        // gives (348 - 6) / 2 = 171 px cells.
        int cellWidth = (cardWidth - 28 - (columns - 1) * 6) / columns;
        for (int local = 0; local < capacity; local++) {
            int index = start + local;
            // The last page may be only partly filled.
            if (index >= outputs.size()) {
                break;
            }
            OutputGroup output = outputs.get(index);
            int column = local % columns;
            int row = local / columns;
            int x = gridX + column * (cellWidth + 6);
            int y = gridY + row * 43;
            boolean hovered = inside(mouseX, mouseY, x, y, cellWidth, 37);
            UiDraw.roundedPanel(graphics, x, y, cellWidth, 37, 7,
                    hovered ? accent : BORDER, hovered ? CELL_HOVER : CELL);
            graphics.item(output.stack(), x + 7, y + 10);
            graphics.text(font, trim(output.stack().getHoverName().getString(), cellWidth - 34),
                    x + 29, y + 8, TEXT, false);
            // Zero missing uses the ready colour, exactly one uses the close-button colour, and
            // any larger count uses the third colour.
            int statusColor = output.missing() == 0 ? READY : output.missing() == 1 ? CLOSE : 0xFFFF6B7A;
            Component status = output.missing() == 0 ? Component.translatable("screen.galrivan.can_make.ready") : Component.translatable("screen.galrivan.can_make.missing", output.missing());
            graphics.fill(x + 29, y + 23, x + 32, y + 26, statusColor);
            graphics.text(font, trim(status.getString(), cellWidth - 39), x + 35, y + 21, MUTED, false);
            if (hovered) {
                hoveredOutput = output;
            }
        }
        renderScrollbar(graphics, accent);
    }

    private void renderScrollbar(CraftGraphics graphics, int accent) {
        // Ceiling division: 7 outputs in 2 columns need 4 rows.
        int totalRows = (outputs.size() + columns - 1) / columns;
        if (totalRows <= visibleRows) {
            return;
        }
        int trackX = cardX + cardWidth - 8;
        int trackHeight = visibleRows * 43 - 6;
        // The thumb is proportional to the visible share, at least 12 px. With 4 of 8 rows and a
        // 166 px track, it is 83 px long, and at scrollRow 4 it sits at gridY + 83 * 4 / 4. The
        // early return keeps totalRows - visibleRows above zero.
        int thumbHeight = Math.max(12, trackHeight * visibleRows / totalRows);
        int thumbY = gridY + (trackHeight - thumbHeight) * scrollRow / (totalRows - visibleRows);
        graphics.fill(trackX, gridY, trackX + 2, gridY + trackHeight, BORDER);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, accent);
    }

    @Override
    protected boolean craftMouseClicked(CraftMouseEvent event, boolean doubleClick) {
        // The close button is tested before the grid.
        if (inside(event.x(), event.y(), cardX + cardWidth - 38, cardY + 14, 24, 24)) {
            onClose();
            return true;
        }
        OutputGroup output = outputAt(event.x(), event.y());
        if (output != null) {
            // The item's registry id is recorded as recent before the detail screen opens with
            // this screen as its parent.
            preferences.markRecent(BuiltInRegistries.ITEM.getKey(output.stack().getItem()).toString());
            ClientScreens.show(minecraft, new RecipeDetailScreen(this, output.stack(), false, recipes, preferences));
            return true;
        }
        return mouseClickedVanilla(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (inside(mouseX, mouseY, cardX, cardY, cardWidth, cardHeight) && verticalAmount != 0.0D) {
            // Each event moves exactly one row, whatever its magnitude; a positive amount scrolls
            // toward the top.
            scrollRow -= (int) Math.signum(verticalAmount);
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private OutputGroup outputAt(double mouseX, double mouseY) {
        // Repeats the geometry of renderOutputs, so the two must change together or clicks will
        // land on the wrong entry.
        int cellWidth = (cardWidth - 28 - (columns - 1) * 6) / columns;
        for (int local = 0; local < visibleRows * columns; local++) {
            int index = scrollRow * columns + local;
            if (index >= outputs.size()) {
                return null;
            }
            int x = gridX + (local % columns) * (cellWidth + 6);
            int y = gridY + (local / columns) * 43;
            if (inside(mouseX, mouseY, x, y, cellWidth, 37)) {
                return outputs.get(index);
            }
        }
        return null;
    }

    private void clampScroll() {
        // columns is still 0 before the first init, which would otherwise divide by zero.
        int totalRows = columns <= 0 ? 0 : (outputs.size() + columns - 1) / columns;
        // Keeps scrollRow between 0 and totalRows - visibleRows, or at 0 when everything fits.
        scrollRow = Math.max(0, Math.min(scrollRow, Math.max(0, totalRows - visibleRows)));
    }

    private String trim(String value, int availableWidth) {
        if (font.width(value) <= availableWidth) {
            return value;
        }
        // Room for the ellipsis is taken first, and the limit never goes below zero for very
        // narrow widths.
        return font.plainSubstrByWidth(value, Math.max(0, availableWidth - font.width("..."))) + "...";
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int targetWidth, int targetHeight) {
        // The right and bottom edges are excluded, so one point never falls in two touching
        // rectangles.
        return mouseX >= x && mouseX < x + targetWidth && mouseY >= y && mouseY < y + targetHeight;
    }

    @Override
    public void onClose() {
        // Goes back to the screen this one was opened from rather than closing to the game.
        ClientScreens.show(minecraft, parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * stack is the representative result shown in the grid, and missing is the smallest
     * missing-slot count among the group's recipes.
     */
    private record OutputGroup(ItemStack stack, List<RecipeSummary> recipes, int missing) {
    }
}
