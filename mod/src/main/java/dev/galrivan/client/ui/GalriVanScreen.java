/*
 * Shows a searchable, scrollable grid of catalog items with mode filter chips, an optional
 * inspector panel for the selected item, and shortcuts that open recipe or usage screens. `init`
 * derives every layout rectangle from the screen size and runs the first search. `tick` re-runs
 * the search when the catalog or recipe index changes size. Each render first eases the scroll
 * position toward its target, then draws the header, filters, grid, inspector and footer.
 * Rendering and the click and key handlers share the layout fields, `visibleEntries`,
 * `selectedEntry` and the scroll state, so draw positions and hit tests must be changed together.
 */
package dev.galrivan.client.ui;

import dev.galrivan.client.compat.ClientScreens;
import dev.galrivan.client.compat.CompatScreen;
import dev.galrivan.client.compat.CraftGraphics;
import dev.galrivan.client.compat.CraftKeyEvent;
import dev.galrivan.client.compat.CraftMouseEvent;
import dev.galrivan.client.config.GalriVanPreferences;
import dev.galrivan.client.data.ItemCatalog;
import dev.galrivan.client.data.RecipeIndex;
import dev.galrivan.client.model.CatalogEntry;
import dev.galrivan.client.model.CraftStatus;
import dev.galrivan.client.model.DiscoveryMode;
import dev.galrivan.client.search.SearchEngine;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class GalriVanScreen extends CompatScreen {
    /**
     * Colors are packed ARGB; the background's 0xFA alpha leaves it almost, but not fully, opaque.
     */
    private static final int BACKGROUND = 0xFA25292E;
    private static final int HEADER = 0xFF34393F;
    private static final int PANEL = 0xFF3D434A;
    private static final int PANEL_ALT = 0xFF50575F;
    private static final int BORDER = 0xFF959DA5;
    private static final int ACCENT = 0xFFE2E5E8;
    private static final int ACCENT_DIM = 0xFF717981;
    private static final int TEXT = 0xFFF2F7FF;
    private static final int MUTED = 0xFF8EA0B8;
    private static final int FAVORITE = 0xFFFFD166;

    /**
     * Pitch between grid cells: a 23-pixel cell plus a 2-pixel gap that hit tests treat as empty.
     */
    private static final int CELL_STEP = 25;
    private static final int CELL_SIZE = 23;
    /**
     * Each wheel notch moves the target by two rows; since `mouseScrolled` clamps the wheel amount
     * to ±3, one event moves it at most six rows.
     */
    private static final double SCROLL_ROWS_PER_NOTCH = 2.0D;
    /**
     * Exponential easing rate per second: at 60 fps (about 0.0167 s per frame) each frame covers 1
     * - e^-0.3 ≈ 26% of the remaining distance.
     */
    private static final double SCROLL_RESPONSE = 18.0D;
    /**
     * Distance in rows below which the position snaps onto the target, so easing stops instead of
     * approaching forever.
     */
    private static final double SCROLL_EPSILON = 0.001D;

    private final Screen parent;
    private final GalriVanPreferences preferences;
    private final ItemCatalog catalog;
    private final RecipeIndex recipes;
    private final SearchEngine searchEngine = new SearchEngine();
    /**
     * Current search result in display order; empty until the first `refreshResults`.
     */
    private List<CatalogEntry> visibleEntries = List.of();
    private EditBox searchBox;
    private DiscoveryMode mode = DiscoveryMode.ALL;
    private CatalogEntry selectedEntry;
    private CatalogEntry hoveredEntry;
    private String query = "";
    /**
     * Fractional row index actually drawn; 3.4 means row 3 sits on top, shifted up 10 pixels.
     */
    private double scrollPosition;
    /**
     * Row index that the wheel and keys aim for; `updateSmoothScroll` moves `scrollPosition`
     * toward it.
     */
    private double scrollTarget;
    /**
     * Zero means no frame has been timed since the last reset.
     */
    private long lastScrollFrameNanos;
    /**
     * The -1 sentinels mismatch any real count, so `tick` sees a change until a search has
     * recorded real sizes.
     */
    private int lastCatalogSize = -1;
    private int lastRecipeCount = -1;
    /**
     * The layout fields below are set only in `init` and read by both drawing and hit testing.
     */
    private int filterX;
    private int filterY;
    private int filterWidth;
    private int filterHeight;
    private int gridX;
    private int gridY;
    private int gridWidth;
    private int gridHeight;
    private int columns;
    private int visibleRows;
    private boolean inspectorVisible;
    private int inspectorX;
    private int inspectorWidth;
    private int settingsX;

    public GalriVanScreen(
            final Screen parent,
            final GalriVanPreferences preferences,
            final ItemCatalog catalog,
            final RecipeIndex recipes
    ) {
        super(Component.translatable("screen.galrivan.title"));
        this.parent = parent;
        this.preferences = preferences;
        this.catalog = catalog;
        this.recipes = recipes;
    }

    @Override
    protected void init() {
        // Search box x is a third of the width clamped to 104..154: a 300-pixel screen gives 104,
        // and a 600-pixel screen gives 154.
        int searchX = Math.max(104, Math.min(154, this.width / 3));
        // Width fills to 43 pixels short of the right edge (at least 90), leaving room for the
        // settings button at `width - 35`.
        this.searchBox = new EditBox(this.font, searchX, 11, Math.max(90, this.width - searchX - 43), 22, Component.translatable("screen.galrivan.search"));
        this.searchBox.setMaxLength(120);
        this.searchBox.setHint(Component.translatable("screen.galrivan.search_hint"));
        // Seeds a rebuilt box with the query already held in the field, so a re-run `init` keeps
        // the search.
        this.searchBox.setValue(this.query);
        // Each edit stores the text, jumps back to the top and re-runs the search.
        this.searchBox.setResponder(value -> {
            this.query = value;
            resetScroll();
            refreshResults();
        });
        this.addRenderableWidget(this.searchBox);
        this.settingsX = this.width - 35;
        // Both the screen's focus and the box's own focus flag are set, so typing goes straight
        // into the search box.
        this.setFocused(this.searchBox);
        this.searchBox.setFocused(true);
        this.filterX = 12;
        this.filterY = 45;
        this.filterWidth = Math.max(120, this.width - 24);
        this.filterHeight = 22;
        this.gridX = 12;
        this.gridY = 76;
        // Leaves 25 pixels under the grid for the footer strip.
        this.gridHeight = Math.max(30, this.height - this.gridY - 25);
        // The inspector appears only at 540 pixels or wider; its width is a quarter of the screen
        // clamped to 174..210, so 800 gives 200 and 540 gives 174.
        this.inspectorVisible = this.width >= 540;
        this.inspectorWidth = this.inspectorVisible ? Math.min(210, Math.max(174, this.width / 4)) : 0;
        // The grid takes the remaining width minus a 10-pixel gap: at 800 wide that is 800 - 24 -
        // 210 = 566.
        this.gridWidth = Math.max(40, this.width - 24 - (this.inspectorVisible ? this.inspectorWidth + 10 : 0));
        this.inspectorX = this.gridX + this.gridWidth + 10;
        // Columns and rows count whole 25-pixel cells after 8 pixels of padding: (566 - 8) / 25 =
        // 22 columns; at least 1 each, so later divisions by `columns` are safe.
        this.columns = Math.max(1, (this.gridWidth - 8) / CELL_STEP);
        this.visibleRows = Math.max(1, (this.gridHeight - 8) / CELL_STEP);
        // Clamps against the old results with the new row and column counts; `refreshResults`
        // clamps again once the results are fresh.
        clampScroll();
        refreshResults();
    }

    /**
     * Runs the search and records the catalog and recipe sizes that `tick` compares against. It
     * re-clamps scroll because the result count may have shrunk, and keeps the selection only if
     * it is still in the results (by `equals`), otherwise falling back to the first result or
     * null.
     */
    private void refreshResults() {
        this.visibleEntries = this.searchEngine.search(this.catalog.entries(), this.query, this.mode, this.recipes, this.preferences);
        this.lastCatalogSize = this.catalog.entries().size();
        this.lastRecipeCount = this.recipes.recipeCount();
        clampScroll();

        if (this.selectedEntry == null || !this.visibleEntries.contains(this.selectedEntry)) {
            this.selectedEntry = this.visibleEntries.isEmpty() ? null : this.visibleEntries.getFirst();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Only a change in entry count or recipe count triggers a new search; changes that keep
        // both counts the same are not picked up here.
        if (this.catalog.entries().size() != this.lastCatalogSize || this.recipes.recipeCount() != this.lastRecipeCount) {
            refreshResults();
        }
    }

    /**
     * Keeps both the target and the drawn position inside 0..`maxScrollRows()`, so neither can
     * point past the last row.
     */
    private void clampScroll() {
        final double maxScroll = maxScrollRows();
        this.scrollTarget = Math.max(0.0D, Math.min(this.scrollTarget, maxScroll));
        this.scrollPosition = Math.max(0.0D, Math.min(this.scrollPosition, maxScroll));
    }

    private int maxScrollRows() {
        // Ceiling division for the total row count: 50 entries in 22 columns gives (50 + 21) / 22
        // = 3 rows; minus 10 visible rows, floored at 0, gives 0.
        int rows = this.columns <= 0 ? 0 : (this.visibleEntries.size() + this.columns - 1) / this.columns;
        return Math.max(0, rows - this.visibleRows);
    }

    private void resetScroll() {
        this.scrollPosition = 0.0D;
        this.scrollTarget = 0.0D;
        // Clearing the timestamp makes the next `updateSmoothScroll` only record the time, so the
        // idle gap is not counted as elapsed time.
        this.lastScrollFrameNanos = 0L;
    }

    // Eases the scroll position toward the target, independent of frame rate.
    private void updateSmoothScroll() {
        final long now = System.nanoTime();
        // On the first timed frame there is no interval yet, so the method just starts the clock.
        if (this.lastScrollFrameNanos == 0L) {
            this.lastScrollFrameNanos = now;
            return;
        }

        // Elapsed time is capped at 0.05 s, so after a stall the list eases in rather than jumping
        // the whole way at once.
        final double elapsedSeconds = Math.min(0.05D, (now - this.lastScrollFrameNanos) / 1_000_000_000.0D);
        this.lastScrollFrameNanos = now;
        final double distance = this.scrollTarget - this.scrollPosition;
        if (Math.abs(distance) <= SCROLL_EPSILON) {
            this.scrollPosition = this.scrollTarget;
            return;
        }

        // Frame-rate independent blend: 4 rows away at 60 fps, the position moves about 4 × 0.26 ≈
        // 1.04 rows this frame.
        final double blend = 1.0D - Math.exp(-SCROLL_RESPONSE * elapsedSeconds);
        this.scrollPosition += distance * blend;
        clampScroll();
    }

    private int firstVisibleRow() {
        return (int) Math.floor(this.scrollPosition);
    }

    /**
     * Sub-row part of the scroll, in pixels: a position of 3.4 gives round(0.4 × 25) = 10.
     */
    private int scrollPixelOffset() {
        final double rowFraction = this.scrollPosition - Math.floor(this.scrollPosition);
        return (int) Math.round(rowFraction * CELL_STEP);
    }

    @Override
    protected void renderGalriVan(final CraftGraphics graphics, final int mouseX, final int mouseY, final float tickProgress) {
        // Eases before drawing, so both the grid and `entryAt` use this frame's position.
        updateSmoothScroll();
        graphics.fill(0, 0, this.width, this.height, BACKGROUND);
        graphics.fill(0, 0, this.width, 38, HEADER);
        graphics.fill(0, 38, this.width, 39, ACCENT_DIM);
        graphics.text(this.font, Component.translatable("screen.galrivan.title"), 13, 10, TEXT, false);
        graphics.text(this.font, Component.translatable("screen.galrivan.subtitle"), 13, 22, MUTED, false);

        renderFilters(graphics, mouseX, mouseY);
        graphics.fill(this.gridX, this.gridY, this.gridX + this.gridWidth, this.gridY + this.gridHeight, PANEL);
        graphics.outline(this.gridX, this.gridY, this.gridWidth, this.gridHeight, BORDER);

        if (this.inspectorVisible) {
            graphics.fill(this.inspectorX, this.gridY, this.inspectorX + this.inspectorWidth, this.gridY + this.gridHeight, PANEL);
            graphics.outline(this.inspectorX, this.gridY, this.inspectorWidth, this.gridHeight, BORDER);
        }

        // Called after the panel fills, so whatever it draws lands on top of them; the settings
        // button and grid come after it.
        renderVanilla(graphics, mouseX, mouseY, tickProgress);
        renderSettingsButton(graphics, mouseX, mouseY);
        renderGrid(graphics, mouseX, mouseY);

        if (this.inspectorVisible) {
            renderInspector(graphics, mouseX, mouseY);
        }

        renderFooter(graphics);
        // `hoveredEntry` is set during `renderGrid` earlier in this same frame, so the item
        // tooltip matches what is under the cursor now and takes priority over the settings
        // tooltip.
        if (this.hoveredEntry != null) {
            graphics.setTooltipForNextFrame(this.font, this.hoveredEntry.stack(), mouseX, mouseY);
        } else if (inside(mouseX, mouseY, this.settingsX, 10, 23, 23)) {
            graphics.setTooltipForNextFrame(this.font, Component.translatable("screen.galrivan.overlay.action.settings"), mouseX, mouseY);
        }
    }

    private void renderSettingsButton(final CraftGraphics graphics, final int mouseX, final int mouseY) {
        final boolean hovered = inside(mouseX, mouseY, this.settingsX, 10, 23, 23);
        graphics.fill(this.settingsX, 10, this.settingsX + 23, 33, hovered ? ACCENT_DIM : PANEL);
        graphics.outline(this.settingsX, 10, 23, 23, hovered ? ACCENT : BORDER);
        UiIcons.draw(graphics, UiIcons.SETTINGS, this.settingsX + 3, 13, 17);
    }

    private void renderFilters(final CraftGraphics graphics, final int mouseX, final int mouseY) {
        final DiscoveryMode[] modes = DiscoveryMode.values();
        final int gap = 3;
        // Splits the strip evenly with 3-pixel gaps: with three modes and a filter width of 200,
        // chips are (200 - 6) / 3 = 64 wide at x 12, 79 and 146.
        final int chipWidth = Math.max(22, (this.filterWidth - gap * (modes.length - 1)) / modes.length);

        for (int index = 0; index < modes.length; index++) {
            final DiscoveryMode candidate = modes[index];
            final int x = this.filterX + index * (chipWidth + gap);
            // The last chip stretches to the strip's right edge to absorb the rounding remainder:
            // 212 - 146 = 66 in the example above.
            final int actualWidth = index == modes.length - 1 ? this.filterX + this.filterWidth - x : chipWidth;
            final boolean hovered = inside(mouseX, mouseY, x, this.filterY, actualWidth, this.filterHeight);
            // The active mode's color wins over the hover color.
            final int color = candidate == this.mode ? ACCENT_DIM : hovered ? PANEL_ALT : PANEL;
            graphics.fill(x, this.filterY, x + actualWidth, this.filterY + this.filterHeight, color);
            graphics.outline(x, this.filterY, actualWidth, this.filterHeight, candidate == this.mode ? ACCENT : BORDER);

            final Component label = Component.translatable(candidate.translationKey());
            drawCenteredTrimmed(graphics, label, x, this.filterY + 7, actualWidth, candidate == this.mode ? TEXT : MUTED);
        }
    }

    private void renderGrid(final CraftGraphics graphics, final int mouseX, final int mouseY) {
        // Cleared each frame so that a cell which scrolled away or was clipped stops hovering.
        this.hoveredEntry = null;
        final int scissorLeft = this.gridX + 5;
        final int scissorTop = this.gridY + 5;

        if (this.visibleEntries.isEmpty()) {
            final Component empty = Component.translatable("screen.galrivan.empty");
            graphics.centeredText(this.font, empty, this.gridX + this.gridWidth / 2, this.gridY + this.gridHeight / 2 - 4, MUTED);
            return;
        }

        final int startIndex = firstVisibleRow() * this.columns;
        final int pixelOffset = scrollPixelOffset();
        // Draws one row beyond `visibleRows` so the partly revealed row at the bottom appears
        // while scrolling; the scissor clips it.
        final int capacity = (this.visibleRows + 1) * this.columns;
        // Hover also requires the cursor inside the clipped area, so cells drawn above or below
        // the scissor never count as hovered.
        final boolean mouseInGrid = inside(mouseX, mouseY, this.gridX + 5, this.gridY + 5, this.columns * CELL_STEP, this.visibleRows * CELL_STEP);

        graphics.enableScissor(scissorLeft, scissorTop, scissorLeft + this.columns * CELL_STEP, scissorTop + this.visibleRows * CELL_STEP);
        for (int local = 0; local < capacity; local++) {
            final int index = startIndex + local;
            if (index >= this.visibleEntries.size()) {
                break;
            }

            final CatalogEntry entry = this.visibleEntries.get(index);
            final int column = local % this.columns;
            final int row = local / this.columns;
            final int x = this.gridX + 5 + column * CELL_STEP;
            // Every row shifts up by the sub-row pixel offset, which produces the smooth scroll
            // between whole rows.
            final int y = this.gridY + 5 - pixelOffset + row * CELL_STEP;
            final boolean hovered = mouseInGrid && inside(mouseX, mouseY, x, y, CELL_SIZE, CELL_SIZE);
            final boolean selected = entry == this.selectedEntry;
            // Selection color wins over hover color.
            final int fill = selected ? 0xFF25445B : hovered ? PANEL_ALT : 0xFF0C131E;
            graphics.fill(x, y, x + CELL_SIZE, y + CELL_SIZE, fill);
            graphics.outline(x, y, CELL_SIZE, CELL_SIZE, selected ? ACCENT : BORDER);
            graphics.item(entry.stack(), x + 3, y + 3);

            // A 3 × 3 square in the cell's top-left corner marks favorites.
            if (this.preferences.isFavorite(entry.id())) {
                graphics.fill(x + 2, y + 2, x + 5, y + 5, FAVORITE);
            }

            if (hovered) {
                this.hoveredEntry = entry;
            }
        }
        graphics.disableScissor();
    }

    private void renderInspector(final CraftGraphics graphics, final int mouseX, final int mouseY) {
        // The button positions here are recomputed independently in `craftMouseClicked`, so both
        // places must change together.
        final int x = this.inspectorX + 10;
        final int y = this.gridY + 10;
        if (this.selectedEntry == null) {
            graphics.text(this.font, Component.translatable("screen.galrivan.select_item"), x, y, MUTED, false);
            return;
        }

        graphics.fill(x, y, x + 24, y + 24, 0xFF0C131E);
        graphics.outline(x, y, 24, 24, BORDER);
        graphics.item(this.selectedEntry.stack(), x + 4, y + 4);
        // Name and id are trimmed to the panel width minus the 24-pixel icon and margins.
        graphics.text(this.font, trim(this.selectedEntry.displayName(), this.inspectorWidth - 54), x + 31, y + 2, TEXT, false);
        graphics.text(this.font, trim(this.selectedEntry.id(), this.inspectorWidth - 54), x + 31, y + 14, MUTED, false);

        final CraftStatus status = this.recipes.statusFor(this.selectedEntry.stack());
        graphics.text(this.font, Component.translatable(status.translationKey()), x, y + 31, status.color(), false);
        graphics.text(this.font, Component.translatable(
                "screen.galrivan.recipe_counts",
                this.recipes.recipesFor(this.selectedEntry.stack()).size(),
                this.recipes.usesFor(this.selectedEntry.stack()).size()
        ), x, y + 45, MUTED, false);

        final int buttonY = y + 65;
        // Two side-by-side buttons split the panel: an inspector width of 200 gives (200 - 30) / 2
        // = 85 pixels each, never under 44.
        final int halfWidth = Math.max(44, (this.inspectorWidth - 30) / 2);
        renderActionButton(graphics, mouseX, mouseY, x, buttonY, halfWidth, 22, Component.translatable("screen.galrivan.action.recipes"));
        renderActionButton(graphics, mouseX, mouseY, x + halfWidth + 5, buttonY, halfWidth, 22, Component.translatable("screen.galrivan.action.uses"));
        final Component favoriteLabel = Component.translatable(this.preferences.isFavorite(this.selectedEntry.id()) ? "screen.galrivan.action.unfavorite" : "screen.galrivan.action.favorite");
        renderActionButton(graphics, mouseX, mouseY, x, buttonY + 27, this.inspectorWidth - 20, 22, favoriteLabel);

        graphics.text(this.font, Component.translatable("screen.galrivan.smart_search"), x, buttonY + 63, TEXT, false);
        // These two query syntax hint lines are literal text, not translation keys.
        graphics.text(this.font, "@mod  #tag  !craftable", x, buttonY + 76, MUTED, false);
        graphics.text(this.font, "!missing  !fav  \"phrase\"", x, buttonY + 88, MUTED, false);
    }

    private void renderActionButton(
            final CraftGraphics graphics,
            final int mouseX,
            final int mouseY,
            final int x,
            final int y,
            final int buttonWidth,
            final int buttonHeight,
            final Component label
    ) {
        final boolean hovered = inside(mouseX, mouseY, x, y, buttonWidth, buttonHeight);
        graphics.fill(x, y, x + buttonWidth, y + buttonHeight, hovered ? ACCENT_DIM : PANEL_ALT);
        graphics.outline(x, y, buttonWidth, buttonHeight, hovered ? ACCENT : BORDER);
        drawCenteredTrimmed(graphics, label, x, y + 7, buttonWidth, TEXT);
    }

    private void renderFooter(final CraftGraphics graphics) {
        final int footerY = this.height - 17;
        graphics.fill(0, footerY - 4, this.width, this.height, HEADER);
        graphics.text(this.font, Component.translatable("screen.galrivan.results", this.visibleEntries.size(), this.catalog.entries().size()), 12, footerY, MUTED, false);

        final String hint = this.inspectorVisible
                ? Component.translatable("screen.galrivan.footer_shortcuts").getString()
                : Component.translatable("screen.galrivan.footer_compact").getString();
        final int hintWidth = this.font.width(hint);
        // The shortcut hint is drawn right-aligned only if it leaves 130 pixels for the results
        // count; otherwise it is omitted.
        if (hintWidth < this.width - 130) {
            graphics.text(this.font, hint, this.width - hintWidth - 12, footerY, MUTED, false);
        }
    }

    @Override
    protected boolean craftMouseClicked(final CraftMouseEvent event, final boolean doubleClick) {
        if (mouseClickedVanilla(event, doubleClick)) {
            return true;
        }

        if (inside(event.x(), event.y(), this.settingsX, 10, 23, 23)) {
            ClientScreens.show(this.minecraft, new GalriVanSettingsScreen(this, this.preferences));
            return true;
        }

        final DiscoveryMode clickedMode = modeAt(event.x(), event.y());
        if (clickedMode != null && event.button() == 0) {
            this.mode = clickedMode;
            resetScroll();
            refreshResults();
            return true;
        }

        final CatalogEntry clickedEntry = entryAt(event.x(), event.y());
        // Any button selects the cell; a right click also opens uses, and a left double-click
        // opens recipes.
        if (clickedEntry != null) {
            this.selectedEntry = clickedEntry;
            if (event.button() == 1) {
                openRecipes(true);
            } else if (event.button() == 0 && doubleClick) {
                openRecipes(false);
            }
            return true;
        }

        // Mirrors the button geometry from `renderInspector`; the buttons are only hit-tested
        // while a selection exists and the inspector is shown.
        if (this.selectedEntry != null && this.inspectorVisible) {
            final int x = this.inspectorX + 10;
            final int y = this.gridY + 10;
            final int buttonY = y + 65;
            final int halfWidth = Math.max(44, (this.inspectorWidth - 30) / 2);
            if (inside(event.x(), event.y(), x, buttonY, halfWidth, 22)) {
                openRecipes(false);
                return true;
            }
            if (inside(event.x(), event.y(), x + halfWidth + 5, buttonY, halfWidth, 22)) {
                openRecipes(true);
                return true;
            }
            if (inside(event.x(), event.y(), x, buttonY + 27, this.inspectorWidth - 20, 22)) {
                toggleFavorite();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
        if (inside(mouseX, mouseY, this.gridX, this.gridY, this.gridWidth, this.gridHeight) && scrollY != 0.0D) {
            final double clampedAmount = Math.max(-3.0D, Math.min(3.0D, scrollY));
            this.scrollTarget -= clampedAmount * SCROLL_ROWS_PER_NOTCH;
            clampScroll();
            // Starts the frame clock now, so the first easing step measures from this scroll
            // rather than being skipped.
            if (this.lastScrollFrameNanos == 0L) {
                this.lastScrollFrameNanos = System.nanoTime();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected boolean craftKeyPressed(final CraftKeyEvent event) {
        if (this.searchBox != null && this.searchBox.isFocused()) {
            if (event.isEscape()) {
                this.searchBox.setFocused(false);
                setFocused(null);
                return true;
            }
            return keyPressedVanilla(event);
        }

        switch (event.key()) {
            case GLFW.GLFW_KEY_SLASH -> {
                this.setFocused(this.searchBox);
                this.searchBox.setFocused(true);
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                moveSelection(-1);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                moveSelection(1);
                return true;
            }
            case GLFW.GLFW_KEY_UP -> {
                moveSelection(-this.columns);
                return true;
            }
            case GLFW.GLFW_KEY_DOWN -> {
                moveSelection(this.columns);
                return true;
            }
            case GLFW.GLFW_KEY_PAGE_UP -> {
                // Page keys move the target by a full screen of rows; easing then animates the
                // move.
                this.scrollTarget -= this.visibleRows;
                clampScroll();
                return true;
            }
            case GLFW.GLFW_KEY_PAGE_DOWN -> {
                this.scrollTarget += this.visibleRows;
                clampScroll();
                return true;
            }
            case GLFW.GLFW_KEY_F -> {
                toggleFavorite();
                return true;
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_R -> {
                openRecipes(false);
                return true;
            }
            case GLFW.GLFW_KEY_U -> {
                openRecipes(true);
                return true;
            }
            default -> {
                return keyPressedVanilla(event);
            }
        }
    }

    /**
     * Moves the selection by a signed index delta and scrolls just enough to keep its row visible.
     */
    private void moveSelection(final int delta) {
        if (this.visibleEntries.isEmpty()) {
            return;
        }

        // If the selection is no longer in the list, `indexOf` returns -1, so the move starts from
        // -1 + delta, clamped to the list bounds.
        int index = this.selectedEntry == null ? 0 : this.visibleEntries.indexOf(this.selectedEntry);
        // The clamp keeps the index in range: pressing Right on the last entry stays on it.
        index = Math.max(0, Math.min(this.visibleEntries.size() - 1, index + delta));
        this.selectedEntry = this.visibleEntries.get(index);

        final int row = index / this.columns;
        // With 10 visible rows and a target of 0, moving to row 10 sets the target to 1, so that
        // row becomes the bottom one.
        if (row < this.scrollTarget) {
            this.scrollTarget = row;
        } else if (row >= this.scrollTarget + this.visibleRows) {
            this.scrollTarget = row - this.visibleRows + 1;
        }
        clampScroll();
    }

    private void toggleFavorite() {
        if (this.selectedEntry == null) {
            return;
        }
        this.preferences.toggleFavorite(this.selectedEntry.id());
        // Re-searches only when favorites can change the results: the favorites mode, or a query
        // containing `!fav`.
        if (this.mode == DiscoveryMode.FAVORITES || this.query.contains("!fav")) {
            refreshResults();
        }
    }

    private void openRecipes(final boolean usesMode) {
        if (this.selectedEntry == null) {
            return;
        }
        // Records the item as recent before opening either child screen; each child screen
        // receives this screen as its parent.
        this.preferences.markRecent(this.selectedEntry.id());
        if (usesMode) {
            ClientScreens.show(this.minecraft, new CraftableFromScreen(this, this.selectedEntry.stack(), this.recipes, this.preferences));
        } else {
            ClientScreens.show(this.minecraft, new RecipeDetailScreen(this, this.selectedEntry.stack(), false, this.recipes, this.preferences));
        }
    }

    /**
     * Inverse of `renderGrid`'s placement, turning a mouse point into an entry or null.
     */
    private CatalogEntry entryAt(final double mouseX, final double mouseY) {
        if (!inside(mouseX, mouseY, this.gridX + 5, this.gridY + 5, this.columns * CELL_STEP, this.visibleRows * CELL_STEP)) {
            return null;
        }

        final int column = ((int) mouseX - this.gridX - 5) / CELL_STEP;
        // Adds back the sub-row pixel offset, so rows are counted from the scrolled-away top edge.
        final int adjustedY = (int) mouseY - this.gridY - 5 + scrollPixelOffset();
        final int row = adjustedY / CELL_STEP;
        // The row may equal `visibleRows` because the extra partly shown row is drawn and
        // clickable.
        if (column < 0 || column >= this.columns || row < 0 || row > this.visibleRows) {
            return null;
        }

        final int localX = ((int) mouseX - this.gridX - 5) % CELL_STEP;
        final int localY = adjustedY % CELL_STEP;
        // Clicks in the 2-pixel gap hit nothing: `gridX + 5 + 48` gives column 1 with a local x of
        // 23, so the result is null.
        if (localX >= CELL_SIZE || localY >= CELL_SIZE) {
            return null;
        }

        final int index = (firstVisibleRow() + row) * this.columns + column;
        return index >= 0 && index < this.visibleEntries.size() ? this.visibleEntries.get(index) : null;
    }

    /**
     * Mirrors the chip layout in `renderFilters`; the 3-pixel gaps between chips return null.
     */
    private DiscoveryMode modeAt(final double mouseX, final double mouseY) {
        if (!inside(mouseX, mouseY, this.filterX, this.filterY, this.filterWidth, this.filterHeight)) {
            return null;
        }

        final DiscoveryMode[] modes = DiscoveryMode.values();
        final int gap = 3;
        final int chipWidth = Math.max(22, (this.filterWidth - gap * (modes.length - 1)) / modes.length);
        for (int index = 0; index < modes.length; index++) {
            final int x = this.filterX + index * (chipWidth + gap);
            final int actualWidth = index == modes.length - 1 ? this.filterX + this.filterWidth - x : chipWidth;
            if (inside(mouseX, mouseY, x, this.filterY, actualWidth, this.filterHeight)) {
                return modes[index];
            }
        }
        return null;
    }

    private void drawCenteredTrimmed(final CraftGraphics graphics, final Component text, final int x, final int y, final int availableWidth, final int color) {
        // Leaves 8 pixels of padding (at least 4 usable) before trimming, then centers the trimmed
        // text in the full width.
        final String trimmed = trim(text.getString(), Math.max(4, availableWidth - 8));
        final int centeredX = x + (availableWidth - this.font.width(trimmed)) / 2;
        graphics.text(this.font, trimmed, centeredX, y, color, false);
    }

    /**
     * Returns the text unchanged if it fits; otherwise keeps the longest prefix that fits
     * alongside an ellipsis, then appends the ellipsis.
     */
    private String trim(final String text, final int availableWidth) {
        if (this.font.width(text) <= availableWidth) {
            return text;
        }
        final String suffix = "…";
        return this.font.plainSubstrByWidth(text, Math.max(0, availableWidth - this.font.width(suffix))) + suffix;
    }

    private static boolean inside(final double mouseX, final double mouseY, final int x, final int y, final int targetWidth, final int targetHeight) {
        // Half-open rectangle test: the left and top edges are inside, the right and bottom edges
        // are not.
        return mouseX >= x && mouseX < x + targetWidth && mouseY >= y && mouseY < y + targetHeight;
    }

    @Override
    public void onClose() {
        // Closing shows the parent screen rather than leaving no screen open.
        ClientScreens.show(this.minecraft, this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means the game does not pause in single player while this screen is
        // open.
        return false;
    }
}
