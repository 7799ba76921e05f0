/*
 * Draws an item sidebar beside a container screen and turns pointer, wheel and key input over that
 * panel into filtering, scrolling, favorites and recipe lookups. The searchable item list is built
 * from a catalog snapshot on a background thread and held in a static cache keyed by the
 * snapshot's generation, so every sidebar instance reuses it until the generation changes. Each
 * instance fixes its layout at construction, then re-filters that list through refresh whenever
 * the query, the rail filter or (for recipe filters) the inventory changes. The panel is drawn
 * under a density transform, so every hit test first maps physical coordinates to logical ones.
 * The host screen calls render, allowMouseClick, allowMouseScroll and allowKeyPress; a false
 * return means the sidebar consumed the event.
 */
package dev.galrivan.client;

import dev.galrivan.GalriVanLog;
import dev.galrivan.api.catalog.CatalogSnapshot;
import dev.galrivan.api.content.ContentStack;
import dev.galrivan.api.vanilla.GalriVanVanilla;
import dev.galrivan.core.GalriVanCatalogService;
import dev.galrivan.core.search.LensQuery;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/**
 * Every layout field is final and derived from the screen size and preferences in the constructor,
 * so a resize or a preference change needs a new instance.
 */
public final class ItemsSidebar {
    /**
     * Layout sizes are in logical pixels; the density transform converts them to screen pixels
     * when drawing.
     */
    private static final int RAIL_WIDTH = 38;
    private static final int MARGIN = 8;
    private static final int DEFAULT_CELL = 31;
    private static final int SEARCH_TOP = 6;
    private static final int SEARCH_HEIGHT = 28;
    private static final int SEARCH_GRID_GAP = 2;
    /**
     * Distance from the panel's bottom edge to the top of the pagination bar; renderPagination
     * also derives the bar's height from it.
     */
    private static final int PAGINATION_BOTTOM = 30;
    private static final int GRID_PAGINATION_GAP = 7;

    // Design tokens as ARGB colors.
    private static final int SHADOW = 0x26000000;
    private static final int SURFACE = 0x3A2C2924;
    private static final int SURFACE_2 = 0x182C2924;
    private static final int SURFACE_3 = 0x5050473B;
    private static final int BORDER = 0xB58F8574;
    private static final int BORDER_SOFT = 0x557A7061;
    private static final int ACCENT = 0xFFE2C078;
    private static final int ACCENT_DIM = 0x607B6131;
    private static final int TEXT = 0xFFF2EDE3;
    private static final int MUTED = 0xFFB5AA98;
    private static final int FAVORITE = 0xFFFFD66B;
    private static final int FAVORITE_EDGE = 0xFF7A4D16;
    /**
     * Texture for the sixth rail button, which opens the settings screen instead of selecting a
     * filter.
     */
    private static final Identifier SETTINGS_ICON = Identifier.fromNamespaceAndPath("galrivan", "textures/gui/settings.png");
    /**
     * Bitmap for the favorite marker, 7 columns by 6 rows; drawFavoriteStar fills one pixel for
     * each '#' and skips every other character.
     */
    private static final String[] FAVORITE_STAR = {
            "...#...",
            "#..#..#",
            ".#####.",
            "..###..",
            ".##.##.",
            "#.....#"};

    // Immutable catalog-generation cache. A background worker warms it; the UI swaps atomically.
    private static volatile EntryCache entryCache = new EntryCache(0L, List.of());
    /**
     * Latest background build, started for requestedGeneration; null before the first prewarm and
     * after clearEntryCache.
     */
    private static volatile CompletableFuture<EntryCache> entryBuild;
    /**
     * Generation that the latest build was started for; a finished build is published only while
     * this still equals its own generation, so an outdated build cannot replace a newer cache.
     */
    private static volatile long requestedGeneration;
    /**
     * Static so the query survives closing and reopening the screen when the rememberSearch
     * preference is on.
     */
    private static volatile String rememberedSearch = "";

    private final Minecraft client;
    private final Screen screen;
    private final UserData userData;
    private final UserData.Preferences preferences;
    private final RecipeCatalog recipeCatalog;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Factor from logical to screen pixels: 1.0 up to GUI scale 2, otherwise 2 / guiScale, for
     * example 0.5 at scale 4.
     */
    private final double density;
    /**
     * Screen-space origin of the panel; the density transform scales around this point, so it
     * keeps the same coordinates in both spaces.
     */
    private final int panelX;
    private final int panelY;
    private final int panelHeight;
    private final int panelWidth;
    private final int cell; private final float itemScale;
    private final int railX;
    private final int gridX; private final int gridY; private final int gridWidth; private final int gridHeight;
    private final int columns; private final int rows;
    private final EditBox search;
    private final ScrollbarWidget scrollbar;
    /**
     * Immutable, name-sorted list shared through the static cache; visibleItems is the filtered
     * view of it.
     */
    private final List<Entry> allItems;
    private List<Entry> visibleItems = List.of();
    /**
     * Rail filter index: 0 all, 1 ready, 2 missing one, 3 favorites, 4 recent, matching the order
     * of the rail buttons and of the tooltip keys.
     */
    private int selectedFilter;
    /**
     * Index into visibleItems, or -1 when nothing is selected.
     */
    private int selectedIndex = -1;
    /**
     * Target first visible row. visualScrollRow is the fractional row actually drawn, which eases
     * toward scrollRow when smooth scrolling is on.
     */
    private int scrollRow;
    private double visualScrollRow;
    /**
     * Time and item id of the last left click on a grid cell, used to detect a double click on the
     * same item.
     */
    private long lastClick;
    private String lastClickedId = "";
    /**
     * Inventory fingerprint from the last refresh; render compares it to detect inventory changes
     * while the ready or missing-one filter is active.
     */
    private long inventorySignature;
    /**
     * Tooltip chosen during the current frame and drawn after the panel transform is popped;
     * pendingTooltipText takes precedence over the stack.
     */
    private ItemStack pendingTooltipStack = ItemStack.EMPTY;
    private Component pendingTooltipText;

    public ItemsSidebar(Minecraft client, Screen screen, int width, int height, UserData userData) {
        long started = System.nanoTime();
        this.client = client;
        this.screen = screen;
        this.userData = userData;
        this.preferences = userData.preferences();
        this.recipeCatalog = RecipeCatalog.acquire(client);
        // Above GUI scale 2 the panel is drawn scaled down so its physical size stays constant.
        this.screenWidth = width; this.screenHeight = height;
        // Scales below 1 are treated as 1, so density is at most 1 and the panel never draws
        // larger than its logical size.
        double guiScale = Math.max(1.0, client.getWindow().getGuiScale());
        this.density = guiScale <= 2.0 ? 1.0 : 2.0 / guiScale;
        this.cell = preferences.itemSize().cell();
        this.itemScale = preferences.itemSize().iconScale();
        this.panelWidth = panelWidthFor(preferences.itemSize(), preferences.columns());
        // The outer margin is in screen pixels, so it is scaled by density, while panelWidth stays
        // logical and is scaled only where it meets screen coordinates.
        int outerMargin = scaled(SEARCH_TOP);
        // On the right side the panel's left edge is the screen width minus its scaled width and
        // the margin, with a small floor when the screen is narrower than the panel.
        this.panelX = preferences.side() == UserData.SidebarSide.RIGHT
                ? Math.max(scaled(MARGIN - 4), width - scaled(panelWidth) - outerMargin)
                : outerMargin;
        this.panelY = outerMargin;
        // Available screen height divided by density gives the logical height, with a floor of
        // 180; for example, height 240 at density 1 with margin 6 gives 228.
        this.panelHeight = Math.max(180, (int)Math.floor((height - outerMargin * 2) / density));
        // The rail sits on the panel's outer edge and the grid on the inner side, so both
        // positions flip with the side preference.
        this.railX = preferences.side() == UserData.SidebarSide.RIGHT ? panelX + panelWidth - RAIL_WIDTH : panelX;
        this.gridX = preferences.side() == UserData.SidebarSide.RIGHT ? panelX + MARGIN : panelX + RAIL_WIDTH + MARGIN;
        VerticalLayout vertical = verticalLayout(panelY, panelHeight, cell, preferences.pagination());
        this.gridY = vertical.gridY();
        this.gridWidth = cell * preferences.columns().count();
        this.gridHeight = vertical.gridHeight();
        // Both counts are floored at 1, so pageCount and the grid index math never divide by zero
        // or index with no columns.
        this.columns = Math.max(1, gridWidth / cell);
        // Integer division drops any partial row, so the leftover height below the last full row
        // is padding.
        this.rows = Math.max(1, gridHeight / cell);

        // Starts 25 pixels into the grid so the text clears the spyglass icon and the separator
        // that renderSearchFrame draws at gridX + 20.
        this.search = new AdaptiveSearchField(gridX + 25, panelY + 15, gridWidth - 29, 20,
                Component.translatable("screen.galrivan.search"));
        search.setHint(Component.translatable("screen.galrivan.search_hint"));
        search.setBordered(false);
        search.setTextColor(TEXT);
        search.setTextColorUneditable(MUTED);
        search.setMaxLength(80);
        // The restored text is set before the responder is installed, so it cannot trigger refresh
        // while allItems is still unassigned; the explicit refresh below applies it instead.
        if (preferences.rememberSearch() && !rememberedSearch.isEmpty()) search.setValue(rememberedSearch);
        else if (!preferences.rememberSearch()) rememberedSearch = "";
        // Each edit re-filters and resets the scroll to the top.
        search.setResponder(value -> { if (preferences.rememberSearch()) rememberedSearch = value; refresh(); });
        this.scrollbar = new ScrollbarWidget(gridX + gridWidth, gridY, 8, gridHeight);

        // entries may block on the background build for this snapshot's generation if it has not
        // finished yet.
        CatalogSnapshot snapshot = GalriVanCatalogService.get().snapshot(client);
        this.allItems = entries(snapshot);
        // The host screen must be an AbstractContainerScreen; this cast and the ones in refresh
        // and render depend on it.
        this.inventorySignature = recipeCatalog.inventorySignature((AbstractContainerScreen<?>)screen);
        refresh();
        GalriVanLog.LOGGER.info("GalriVan sidebar prepared {} visible content entries in {} ms",
                allItems.size(), (System.nanoTime() - started) / 1_000_000L);
    }

    public EditBox searchField() { return search; }
    public AbstractWidget scrollbarWidget() { return scrollbar; }

    /**
     * Rebuilds visibleItems from allItems using the current query and rail filter, then jumps to
     * the top and selects the first match, or nothing when there are no matches.
     */
    private void refresh() {
        LensQuery query = LensQuery.parse(search.getValue());
        // The evaluation context is built only for filters 1 and 2. The status filters
        // short-circuit on selectedFilter first, so the null context is never passed to status.
        RecipeCatalog.EvaluationContext evaluation = selectedFilter == 1 || selectedFilter == 2
                ? recipeCatalog.evaluationContext((AbstractContainerScreen<?>)screen) : null;
        // Each stage passes everything unless selectedFilter selects it, so the search query
        // always applies and at most one rail filter adds to it.
        var matches = allItems.stream()
                .filter(entry -> query.matches(entry.id, entry.terms))
                .filter(entry -> selectedFilter != 1 || recipeCatalog.status(entry.stack, evaluation) == RecipeCatalog.Status.READY)
                .filter(entry -> selectedFilter != 2 || recipeCatalog.status(entry.stack, evaluation) == RecipeCatalog.Status.MISSING_ONE)
                .filter(entry -> selectedFilter != 3 || userData.isFavorite(entry.id.toString()))
                .filter(entry -> selectedFilter != 4 || userData.isRecent(entry.id.toString()));
        // Recent items are ordered by their recent rank; every other filter keeps the cache's name
        // order.
        if (selectedFilter == 4) matches = matches.sorted(Comparator.comparingInt(entry -> userData.recentRank(entry.id.toString())));
        visibleItems = matches.toList();
        scrollRow = 0; visualScrollRow = 0; selectedIndex = visibleItems.isEmpty() ? -1 : 0;
    }

    public void render(Screen ignored, GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Ready and missing-one results depend on the inventory, so a changed signature
        // re-filters, which also resets the scroll position.
        if (selectedFilter == 1 || selectedFilter == 2) {
            long currentSignature = recipeCatalog.inventorySignature((AbstractContainerScreen<?>)screen);
            if (currentSignature != inventorySignature) { inventorySignature = currentSignature; refresh(); }
        }
        // Drag tracking is polled every frame so the thumb follows the pointer even when drag
        // events do not reach the scrollbar widget.
        updateActiveScrollbarDrag();
        // Each frame closes 28% of the remaining gap; from 0 toward 10 the drawn row goes 2.8,
        // then 4.816, and so on.
        if (preferences.smoothScrolling()) visualScrollRow += (scrollRow - visualScrollRow) * 0.28;
        else visualScrollRow = scrollRow;
        // Snaps once within 0.01 rows so the easing ends on the exact row rather than approaching
        // it forever.
        if (Math.abs(scrollRow - visualScrollRow) < 0.01) visualScrollRow = scrollRow;
        // Cleared every frame; the grid and rail renderers set it again only while something is
        // hovered.
        pendingTooltipStack = ItemStack.EMPTY;
        pendingTooltipText = null;
        // Panel content is drawn in logical space, so hover checks use the pointer mapped through
        // the inverse of the density transform.
        int logicalMouseX = (int)Math.round(toLogicalX(mouseX));
        int logicalMouseY = (int)Math.round(toLogicalY(mouseY));
        context.pose().pushMatrix();
        applyDensityTransform(context);
        rounded(context, panelX - 3, panelY + 3, panelWidth + 6, panelHeight, 8, SHADOW);
        rounded(context, panelX, panelY, panelWidth, panelHeight, 8, opacity(SURFACE));
        context.fill(panelX + 8, panelY, panelX + panelWidth - 8, panelY + 1, opacity(0x554F493F));
        context.fill(panelX + 8, panelY + panelHeight - 1, panelX + panelWidth - 8, panelY + panelHeight, opacity(0x44352F28));
        renderSearchFrame(context);
        renderRail(context, logicalMouseX, logicalMouseY);
        renderGrid(context, logicalMouseX, logicalMouseY);
        renderScrollbar(context, logicalMouseX, logicalMouseY);
        if (preferences.pagination()) renderPagination(context, logicalMouseX, logicalMouseY);
        renderRailTooltip(logicalMouseX, logicalMouseY);
        context.pose().popMatrix();
        // Drawn after the pop because the search field applies the density transform itself and
        // expects the physical pointer position.
        search.extractRenderState(context, mouseX, mouseY, delta);
        // The tooltip is drawn outside the transform, at the physical pointer position and at
        // normal size.
        if (preferences.tooltips()) renderPendingTooltip(context, mouseX, mouseY);
    }

    private void renderPendingTooltip(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        List<ClientTooltipComponent> lines = new ArrayList<>();
        Identifier style = null;
        if (pendingTooltipText != null) {
            lines.add(ClientTooltipComponent.create(pendingTooltipText.getVisualOrderText()));
        } else if (!pendingTooltipStack.isEmpty()) {
            Screen.getTooltipFromItem(client, pendingTooltipStack).stream()
                    .map(Component::getVisualOrderText).map(ClientTooltipComponent::create).forEach(lines::add);
            pendingTooltipStack.getTooltipImage()
                    .ifPresent(image -> lines.add(Math.min(1, lines.size()), ClientTooltipComponent.create(image)));
            style = pendingTooltipStack.get(DataComponents.TOOLTIP_STYLE);
        }
        if (lines.isEmpty()) return;
        context.nextStratum();
        context.tooltip(client.font, lines, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, style, false);
    }

    private void updateActiveScrollbarDrag() {
        if (!scrollbar.dragging) return;
        if (!client.mouseHandler.isLeftPressed()) { scrollbar.dragging = false; return; }
        // Converts the raw window pixel position into GUI coordinates, then into logical ones; for
        // example, window height 1080 with screen height 540 maps ypos 540 to 270.
        double scaledMouseY = client.mouseHandler.ypos() * screenHeight / client.getWindow().getHeight();
        scrollbar.dragTo(toLogicalY(scaledMouseY));
    }

    private void renderScrollbar(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int pages = pageCount();
        // Scrolling stops at the first row of the last page, so maxRows is the full scroll range
        // in rows.
        int maxRows = Math.max(0, (pages - 1) * rows);
        int trackX = gridX + gridWidth + 1;
        rounded(context, trackX, gridY, 6, gridHeight, 3, 0x20000000);
        // The thumb shrinks with the page count but never below 18 pixels; for example, gridHeight
        // 310 with 5 pages gives 62, leaving 248 pixels of travel.
        int thumbHeight = Math.max(18, gridHeight / pages);
        int travel = Math.max(0, gridHeight - thumbHeight);
        // With rows 10 and 5 pages, maxRows is 40, so a drawn row of 20 puts the thumb halfway
        // down, 124 pixels below gridY in the example above.
        int thumbY = gridY + (maxRows == 0 ? 0 : Math.round((float)visualScrollRow / maxRows * travel));
        int color = scrollbar.dragging || inside(mouseX, mouseY, trackX, thumbY, 6, thumbHeight) ? 0xC0CDAF70 : 0x887A7061;
        rounded(context, trackX + 1, thumbY, 4, thumbHeight, 2, color);
    }

    private void renderPagination(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int y = paginationY();
        // These two 24-by-22 button rectangles are hit-tested again in allowMouseClick and must
        // stay in step with it.
        int leftX = gridX, rightX = gridX + gridWidth - 24;
        int pages = pageCount();
        // Page numbers are 1-based and capped at pageCount; an empty list shows 0 / 1.
        int page = visibleItems.isEmpty() ? 0 : Math.min(pages, (int)visualScrollRow / rows + 1);
        rounded(context, gridX - 3, y - 3, gridWidth + 5, PAGINATION_BOTTOM - 2, 5, opacity(0x34201D19));
        renderMinecraftButton(context, leftX, y, 24, 22, false, inside(mouseX, mouseY, leftX, y, 24, 22));
        renderMinecraftButton(context, rightX, y, 24, 22, false, inside(mouseX, mouseY, rightX, y, 24, 22));
        drawArrow(context, leftX + 8, y + 7, false, MUTED);
        drawArrow(context, rightX + 9, y + 7, true, MUTED);
        String label = page + " / " + pages;
        int labelWidth = client.font.width(label) + 18;
        int labelX = gridX + (gridWidth - labelWidth) / 2;
        rounded(context, labelX, y + 2, labelWidth, 18, 5, 0x26000000);
        softRoundedBorder(context, labelX, y + 2, labelWidth, 18, 5, 0x445F584D);
        context.centeredText(client.font, label, labelX + labelWidth / 2, y + 7, TEXT);
    }

    /**
     * Ceiling division of the visible count by one screen of cells, never below 1; 45 items with 7
     * columns and 5 rows gives 2 pages.
     */
    private int pageCount() {
        int capacity = Math.max(1, rows * columns);
        return Math.max(1, (visibleItems.size() + capacity - 1) / capacity);
    }

    private void renderSearchFrame(GuiGraphicsExtractor context) {
        // Outlined search field with a magnifier item on its left.
        int x = gridX - 3, y = panelY + SEARCH_TOP, width = gridWidth + 6;
        // The border brightens while the field has keyboard focus.
        int edge = search.isFocused() ? 0x99CDAF70 : 0x665F584D;
        rounded(context, x, y, width, SEARCH_HEIGHT, 6, opacity(0x30161310));
        softRoundedBorder(context, x, y, width, SEARCH_HEIGHT, 6, edge);
        // Separator between the item graphic and the editable text.
        context.fill(gridX + 20, y + 5, gridX + 21, y + 23, BORDER_SOFT);

        // Spyglass icon, scaled to 0.95x to fit inside the field.
        context.pose().pushMatrix();
        context.pose().translate(gridX + 1, y + 6);
        context.pose().scale(0.95f, 0.95f);
        context.item(new ItemStack(Items.SPYGLASS), 0, 0);
        context.pose().popMatrix();
    }

    private void renderRail(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        ItemStack[] icons = {new ItemStack(Items.COMPASS), new ItemStack(Items.CRAFTING_TABLE), new ItemStack(Items.CHEST),
                new ItemStack(Items.NETHER_STAR), new ItemStack(Items.CLOCK)};
        int step = railStep();
        // A short panel uses the 28-pixel step and the smaller 24-pixel buttons so all six buttons
        // fit.
        int buttonSize = step < 32 ? 24 : 27;
        for (int index = 0; index < 6; index++) {
            int x = railX + (RAIL_WIDTH - buttonSize) / 2;
            int y = railButtonY(index, step, buttonSize);
            boolean hovered = inside(mouseX, mouseY, x, y, buttonSize, buttonSize);
            // Only the five filter buttons can show as selected; the settings button (index 5)
            // never does.
            renderMinecraftButton(context, x, y, buttonSize, buttonSize, index < 5 && index == selectedFilter, hovered);
            context.pose().pushMatrix();
            float iconScale = buttonSize < 27 ? 1.12f : 1.30f;
            context.pose().translate(x + 3, y + 3);
            context.pose().scale(iconScale, iconScale);
            if (index == 5) context.blit(RenderPipelines.GUI_TEXTURED, SETTINGS_ICON, 0, 0, 0.0f, 0.0f, 16, 16, 16, 16);
            else context.item(icons[index], 0, 0);
            context.pose().popMatrix();
        }
    }

    /**
     * Repeats the rail geometry from renderRail and takes the first button under the pointer; its
     * text tooltip then takes precedence over a hovered item.
     */
    private void renderRailTooltip(int mouseX, int mouseY) {
        String[] tooltipKeys = {"screen.galrivan.filter.all.tooltip", "screen.galrivan.filter.ready.tooltip",
                "screen.galrivan.filter.missing_one.tooltip", "screen.galrivan.filter.favorites.tooltip",
                "screen.galrivan.filter.recent.tooltip", "screen.galrivan.settings.tooltip"};
        int step = railStep(), buttonSize = step < 32 ? 24 : 27;
        for (int index = 0; index < tooltipKeys.length; index++) {
            int x = railX + (RAIL_WIDTH - buttonSize) / 2, y = railButtonY(index, step, buttonSize);
            if (inside(mouseX, mouseY, x, y, buttonSize, buttonSize)) {
                pendingTooltipText = Component.translatable(tooltipKeys[index]); return;
            }
        }
    }

    private void renderGrid(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        rounded(context, gridX - 3, gridY - 2, gridWidth + 5, gridHeight + 2, 5, opacity(SURFACE_2));
        GridClip clip = gridClip(gridX, gridY, gridWidth, gridHeight);
        context.enableScissor(clip.left(), clip.top(), clip.right(), clip.bottom());
        // The whole part of the drawn row picks the first item, and the fraction becomes a pixel
        // shift; at 3.4 with cell 31, drawing starts at row 3 shifted up 12 pixels.
        int firstRow = (int) Math.floor(visualScrollRow);
        int pixelOffset = (int) Math.round((visualScrollRow - firstRow) * cell);
        int start = firstRow * columns;
        // One extra row is drawn so the row sliding in from below is visible during a fractional
        // scroll; the scissor clips whatever overhangs the grid.
        int capacity = (rows + 1) * columns;
        int end = Math.min(visibleItems.size(), start + capacity);
        Entry hovered = null;
        for (int index = start; index < end; index++) {
            int local = index - start;
            int x = gridX + (local % columns) * cell;
            int y = gridY + (local / columns) * cell - pixelOffset;
            // Hover also requires the pointer inside the grid, so cells hidden by the scissor
            // cannot be hovered; each cell leaves a 2-pixel gutter.
            boolean isHovered = inside(mouseX, mouseY, gridX, gridY, gridWidth, gridHeight) && inside(mouseX, mouseY, x, y, cell - 2, cell - 2);
            boolean selected = index == selectedIndex;
            int background = selected ? 0x555E4A26 : isHovered ? SURFACE_3 : 0x10100E0C;
            context.fill(x, y, x + cell - 2, y + cell - 2, background);
            if (selected || isHovered) {
                int edge = selected ? ACCENT : BORDER;
                outline(context, x, y, cell - 2, cell - 2, edge);
            }
            Entry entry = visibleItems.get(index);
            // Item icon, offset into the cell and scaled to the configured item size.
            context.pose().pushMatrix();
            context.pose().translate(x + 3, y + 3);
            context.pose().scale(itemScale, itemScale);
            context.item(entry.stack, 0, 0);
            context.pose().popMatrix();
            if (preferences.favoriteMarkers() && userData.isFavorite(entry.id.toString())) drawFavoriteStar(context, x + cell - 10, y + 2);
            if (isHovered) hovered = visibleItems.get(index);
        }
        context.disableScissor();
        // Only the grid sets the item tooltip, which allowKeyPress also uses as the target for the
        // R and U shortcuts.
        if (hovered != null) pendingTooltipStack = hovered.stack;
    }

    /**
     * Invisible widget that only owns drag state and hit testing; renderScrollbar draws the track
     * and thumb from the same formulas.
     */
    private final class ScrollbarWidget extends AbstractWidget {
        private boolean dragging; private double dragOffset; private double pressedMouseY; private boolean pointerMoved;

        private ScrollbarWidget(int x, int y, int width, int height) {
            super(x, y, width, height, Component.literal("Scroll items"));
        }

        /**
         * The widget's bounds are logical, so the physical pointer is mapped before the default
         * bounds test.
         */
        @Override public boolean isMouseOver(double mouseX, double mouseY) {
            return super.isMouseOver(toLogicalX(mouseX), toLogicalY(mouseY));
        }

        @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { beginDrag(event.y()); }

        /**
         * Recomputes the thumb position as renderScrollbar does, so a press on the thumb keeps its
         * grab offset while a press on the track centers the thumb on the pointer once it moves.
         */
        private void beginDrag(double mouseY) {
            mouseY = toLogicalY(mouseY);
            int pages = pageCount();
            int maxRows = Math.max(0, (pages - 1) * rows);
            int thumbHeight = Math.max(18, gridHeight / pages);
            int travel = Math.max(0, gridHeight - thumbHeight);
            int thumbY = gridY + (maxRows == 0 ? 0 : (int)Math.round(visualScrollRow / maxRows * travel));
            if (mouseY >= thumbY && mouseY < thumbY + thumbHeight) dragOffset = mouseY - thumbY;
            else dragOffset = thumbHeight / 2.0;
            pressedMouseY = mouseY;
            // Movement is reset so the first small motion after the press can still be ignored by
            // dragTo.
            pointerMoved = false;
            dragging = true;
        }

        @Override public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
            if (dragging) { dragTo(toLogicalY(event.y())); return true; }
            return false;
        }

        @Override public boolean mouseReleased(MouseButtonEvent event) { dragging = false; return true; }

        private void dragTo(double mouseY) {
            // Ignore accidental micro-motion from a normal click so the content does not appear to jump.
            if (!pointerMoved && Math.abs(mouseY - pressedMouseY) < 0.75) return;
            pointerMoved = true;
            setFromMouse(mouseY - dragOffset);
        }

        private void setFromMouse(double thumbTop) {
            // The thumb's top edge is converted to a row through the same travel range the thumb
            // is drawn with.
            scrollRow = ItemsSidebar.dragScrollRow(gridY, gridHeight, pageCount(), rows, thumbTop);
            // Without smoothing the drawn row jumps at once; with it, render eases toward the new
            // target.
            if (!preferences.smoothScrolling()) visualScrollRow = scrollRow;
        }

        /**
         * Nothing is drawn here; renderScrollbar paints the scrollbar inside the panel's
         * transform.
         */
        @Override protected void extractWidgetRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {}
        @Override protected void updateWidgetNarration(NarrationElementOutput builder) { defaultButtonNarrationText(builder); }
    }

    // Search field that maps physical mouse coordinates into the panel's logical coordinate space.
    private final class AdaptiveSearchField extends EditBox {
        private AdaptiveSearchField(int x, int y, int width, int height, Component message) {
            super(client.font, x, y, width, height, message);
        }

        /**
         * The field's bounds are logical, so the physical pointer is mapped before the default hit
         * test.
         */
        @Override public boolean isMouseOver(double mouseX, double mouseY) {
            return super.isMouseOver(toLogicalX(mouseX), toLogicalY(mouseY));
        }

        /**
         * Passes logical coordinates on so the caret lands under the clicked character of the
         * scaled text.
         */
        @Override public void onClick(MouseButtonEvent event, boolean doubleClick) {
            super.onClick(new MouseButtonEvent(toLogicalX(event.x()), toLogicalY(event.y()),
                    event.buttonInfo()), doubleClick);
        }

        @Override public void extractWidgetRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY,
                                                         float delta) {
            // Render with the same density transform as the panel.
            context.pose().pushMatrix();
            applyDensityTransform(context);
            super.extractWidgetRenderState(context, (int) Math.round(toLogicalX(mouseX)),
                    (int) Math.round(toLogicalY(mouseY)), delta);
            context.pose().popMatrix();
        }
    }

    /**
     * Returns true to leave the click to the host screen (anything outside the panel, or on the
     * search field) and false to consume it.
     */
    public boolean allowMouseClick(Screen ignored, MouseButtonEvent event) {
        double mouseX = event.x(), mouseY = event.y(); int button = event.button();
        // Any click away from the search field drops its focus, so typed keys return to the screen
        // and the item shortcuts.
        if (!search.isMouseOver(mouseX, mouseY)) search.setFocused(false);
        double logicalMouseX = toLogicalX(mouseX), logicalMouseY = toLogicalY(mouseY);
        if (!inside(logicalMouseX, logicalMouseY, panelX, panelY, panelWidth, panelHeight)) return true;
        // Clicks on the search field are left to the text widget.
        if (search.isMouseOver(mouseX, mouseY)) return true;
        // Only the left button starts a drag, but any button over the scrollbar is consumed.
        if (scrollbar.isMouseOver(mouseX, mouseY)) {
            if (button == 0) scrollbar.beginDrag(mouseY);
            return false;
        }
        int paginationY = paginationY();
        // Previous page moves back one screen of rows, clamped at 0, and skips the easing so the
        // page changes at once.
        if (preferences.pagination() && inside(logicalMouseX, logicalMouseY, gridX, paginationY, 24, 22)) {
            scrollRow = Math.max(0, scrollRow - rows); visualScrollRow = scrollRow; return false;
        }
        if (preferences.pagination() && inside(logicalMouseX, logicalMouseY, gridX + gridWidth - 24, paginationY, 24, 22)) {
            // Next page is clamped to the first row of the last page, matching the scrollbar
            // range.
            int maxPageRow = Math.max(0, (pageCount() - 1) * rows);
            scrollRow = Math.min(maxPageRow, scrollRow + rows); visualScrollRow = scrollRow; return false;
        }

        // Same rail geometry as renderRail and renderRailTooltip; the three must stay in step.
        int step = railStep(), buttonSize = step < 32 ? 24 : 27;
        for (int index = 0; index < 6; index++) {
            int buttonX = railX + (RAIL_WIDTH - buttonSize) / 2;
            if (inside(logicalMouseX, logicalMouseY, buttonX, railButtonY(index, step, buttonSize), buttonSize, buttonSize)) {
                // Opens settings with the current screen as parent; the other rail buttons switch
                // the filter and re-filter.
                if (index == 5) {
                    client.gui.setScreen(new GalriVanSettingsScreen(screen, userData));
                } else { selectedFilter = index; refresh(); }
                return false;
            }
        }
        // Clicks elsewhere inside the panel (margins, padding) are consumed without effect.
        if (!inside(logicalMouseX, logicalMouseY, gridX, gridY, gridWidth, gridHeight)) return false;
        // Mirrors renderGrid's row and shift math; with a 12-pixel shift and cell 31, a click 20
        // pixels below gridY lands in row (20 + 12) / 31 = 1.
        int column = ((int)logicalMouseX - gridX) / cell;
        int firstRow = (int) Math.floor(visualScrollRow);
        int pixelOffset = (int) Math.round((visualScrollRow - firstRow) * cell);
        int row = ((int)logicalMouseY - gridY + pixelOffset) / cell;
        int index = (firstRow + row) * columns + column;
        if (column >= columns || index < 0 || index >= visibleItems.size()) return false;
        selectedIndex = index; Entry entry = visibleItems.get(index);
        // Right click toggles the favorite; any other button selects the item and counts it as
        // recently used.
        if (button == 1) {
            userData.toggleFavorite(entry.id.toString());
        } else {
            long now = System.currentTimeMillis();
            // A second click on the same item id within 350 ms opens its recipe browser.
            boolean doubleClick = entry.id.toString().equals(lastClickedId) && now - lastClick < 350L;
            userData.markRecent(entry.id.toString());
            if (doubleClick) client.gui.setScreen(new RecipeBrowserScreen(screen, entry.stack, recipeCatalog));
            lastClick = now; lastClickedId = entry.id.toString();
        }
        // Favorites and recent views depend on what was just toggled or marked, so they are
        // re-filtered, which also resets scroll and selection.
        if (selectedFilter == 3 || selectedFilter == 4) refresh();
        return false;
    }

    /**
     * Same value as verticalLayout's paginationY for this panel.
     */
    private int paginationY() { return panelY + panelHeight - PAGINATION_BOTTOM; }

    record VerticalLayout(int searchBottom, int gridY, int gridHeight, int paginationY) {}

    /**
     * Overload using the default cell size with pagination enabled.
     */
    static VerticalLayout verticalLayout(int panelY, int panelHeight) {
        return verticalLayout(panelY, panelHeight, DEFAULT_CELL, true);
    }

    static int panelWidthFor(UserData.ItemSize itemSize) {
        return panelWidthFor(itemSize, UserData.Columns.SEVEN);
    }

    /**
     * Rail, two margins and the grid; for example cell 31 with seven columns gives 38 + 8 + 217 +
     * 8 = 271.
     */
    static int panelWidthFor(UserData.ItemSize itemSize, UserData.Columns columns) { return RAIL_WIDTH + MARGIN + itemSize.cell() * columns.count() + MARGIN; }

    /**
     * Maps a thumb top edge to a scroll row. Travel has a floor of 1 so the division is defined,
     * and the ratio is clamped to the track; with gridY 42, travel 248 and maxRows 40, a thumb top
     * of 166 gives row 20.
     */
    static int dragScrollRow(int gridY, int gridHeight, int pages, int rows, double thumbTop) {
        int thumbHeight = Math.max(18, gridHeight / pages);
        int travel = Math.max(1, gridHeight - thumbHeight);
        double ratio = Math.max(0.0, Math.min(1.0, (thumbTop - gridY) / travel));
        int maxRows = Math.max(0, (pages - 1) * rows);
        return (int)Math.round(ratio * maxRows);
    }

    /**
     * Stacks the search bar, a gap, the grid and optionally the pagination bar. With panelY 6 and
     * height 228, the grid starts at 42 and ends at 197, which is 155 pixels or 5 rows of 31. The
     * grid is never shorter than one cell.
     */
    private static VerticalLayout verticalLayout(int panelY, int panelHeight, int cell, boolean pagination) {
        int searchBottom = panelY + SEARCH_TOP + SEARCH_HEIGHT;
        int gridY = searchBottom + SEARCH_GRID_GAP;
        int paginationY = panelY + panelHeight - PAGINATION_BOTTOM;
        int gridBottom = pagination ? paginationY - GRID_PAGINATION_GAP : panelY + panelHeight - MARGIN;
        int gridHeight = Math.max(cell, gridBottom - gridY);
        return new VerticalLayout(searchBottom, gridY, gridHeight, paginationY);
    }

    record GridClip(int left, int top, int right, int bottom) {}

    static GridClip gridClip(int gridX, int gridY, int gridWidth, int gridHeight) {
        // Clip to the grid, with a little horizontal clearance for hover and selection outlines.
        return new GridClip(gridX - 2, gridY, gridX + gridWidth + 1, gridY + gridHeight);
    }

    /**
     * Scroll events over the panel are always consumed, but only the grid scrolls; wheel down
     * (negative vertical) advances rows, clamped to the first row of the last page.
     */
    public boolean allowMouseScroll(Screen ignored, double mouseX, double mouseY, double horizontal, double vertical) {
        double logicalMouseX = toLogicalX(mouseX), logicalMouseY = toLogicalY(mouseY);
        if (!inside(logicalMouseX, logicalMouseY, panelX, panelY, panelWidth, panelHeight)) return true;
        if (inside(logicalMouseX, logicalMouseY, gridX, gridY, gridWidth, gridHeight)) {
            int maxPageRow = Math.max(0, (pageCount() - 1) * rows);
            // The step is 1 or 3 rows, or a full screen of rows in page mode.
            int amount = switch (preferences.scrollSpeed()) {
                case PRECISE -> 1; case BALANCED -> 3; case PAGE -> rows; };
            scrollRow = Math.max(0, Math.min(maxPageRow, scrollRow + (vertical < 0.0 ? amount : -amount)));
        }
        return false;
    }

    /**
     * R opens recipes and U opens uses for the item hovered in the last frame, but only while the
     * search field is unfocused so typing those letters still reaches the field.
     */
    public boolean allowKeyPress(Screen ignored, KeyEvent event) {
        int keyCode = event.key();
        if (!search.isFocused() && !pendingTooltipStack.isEmpty()) {
            boolean uses = keyCode == GLFW.GLFW_KEY_U;
            if (keyCode == GLFW.GLFW_KEY_R || uses) {
                // A copy is passed so the browser does not share the catalog's stack instance.
                ItemStack target = pendingTooltipStack.copy();
                userData.markRecent(BuiltInRegistries.ITEM.getKey(target.getItem()).toString());
                client.gui.setScreen(new RecipeBrowserScreen(screen, target, recipeCatalog, uses));
                return false;
            }
        }
        return true;
    }

    /**
     * Vertical spacing between rail buttons: tighter when the panel is under 210 logical pixels
     * tall.
     */
    private int railStep() { return panelHeight < 210 ? 28 : 34; }

    /**
     * The five filter buttons stack from the top, while the settings button is anchored to the
     * bottom edge.
     */
    private int railButtonY(int index, int step, int buttonSize) {
        return index == 5 ? panelY + panelHeight - buttonSize - MARGIN - 1 : panelY + MARGIN + 1 + index * step;
    }
    /**
     * Scales only the alpha byte by the opacity preference and clamps it to 0..255; for example
     * alpha 100 with a multiplier of 0.5 becomes 50, with the RGB bits unchanged.
     */
    private int opacity(int color) {
        int alpha = color >>> 24;
        int adjusted = Math.max(0, Math.min(255, (int)Math.round(alpha * preferences.opacity().multiplier())));
        return (adjusted << 24) | (color & 0x00FFFFFF);
    }

    /**
     * One-pixel frame drawn as four strips along the inside of the rectangle.
     */
    private static void outline(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        context.fill(x, y, x + width, y + 1, color);
        context.fill(x, y + height - 1, x + width, y + height, color);
        context.fill(x, y, x + 1, y + height, color);
        context.fill(x + width - 1, y, x + width, y + height, color);
    }

    private static void renderMinecraftButton(GuiGraphicsExtractor context, int x, int y, int width, int height,
            boolean selected, boolean hovered) {
        // Drop shadow, then fill and border colors chosen by selected and hovered state.
        context.fill(x + 2, y + 2, x + width, y + height, 0x20000000);
        int inner = selected ? 0x555E4927 : hovered ? 0x404E473D : 0x18302C27;
        rounded(context, x, y, width, height, 4, inner);
        softRoundedBorder(context, x, y, width, height, 4,
                selected ? 0xAACDAF70 : hovered ? 0x777A7163 : 0x445F584D);
    }

    /**
     * Straight edges are inset by the radius, and a single pixel two in from each corner stands in
     * for the curve.
     */
    private static void softRoundedBorder(GuiGraphicsExtractor context, int x, int y, int width, int height, int radius, int color) {
        context.fill(x + radius, y, x + width - radius, y + 1, color);
        context.fill(x + radius, y + height - 1, x + width - radius, y + height, color);
        context.fill(x, y + radius, x + 1, y + height - radius, color);
        context.fill(x + width - 1, y + radius, x + width, y + height - radius, color);
        context.fill(x + 2, y + 2, x + 3, y + 3, color);
        context.fill(x + width - 3, y + 2, x + width - 2, y + 3, color);
        context.fill(x + 2, y + height - 3, x + 3, y + height - 2, color);
        context.fill(x + width - 3, y + height - 3, x + width - 2, y + height - 2, color);
    }
    /**
     * Draws a 7-row, 2-pixel-wide chevron: row 0 and row 6 are 3 pixels from the tip and row 3
     * touches it, pointing right or left.
     */
    private static void drawArrow(GuiGraphicsExtractor context, int x, int y, boolean right, int color) {
        for (int row = 0; row < 7; row++) {
            int distance = Math.abs(3 - row);
            int px = right ? x + 3 - distance : x + distance;
            context.fill(px, y + row, px + 2, y + row + 1, color);
        }
    }

    /**
     * First pass draws the shape offset one pixel down and right in the edge color as a shadow,
     * second pass draws it in place, then one white pixel is added as a highlight.
     */
    private static void drawFavoriteStar(GuiGraphicsExtractor context, int x, int y) {
        for (int row = 0; row < FAVORITE_STAR.length; row++) for (int column = 0; column < FAVORITE_STAR[row].length(); column++) {
            if (FAVORITE_STAR[row].charAt(column) == '#') context.fill(x + column + 1, y + row + 1, x + column + 2, y + row + 2, FAVORITE_EDGE);
        }
        for (int row = 0; row < FAVORITE_STAR.length; row++) for (int column = 0; column < FAVORITE_STAR[row].length(); column++) {
            if (FAVORITE_STAR[row].charAt(column) == '#') context.fill(x + column, y + row, x + column + 1, y + row + 1, FAVORITE);
        }
        context.fill(x + 3, y + 2, x + 4, y + 3, 0xFFFFFFFF);
    }
    /**
     * Logical length to screen pixels, never below 1 so small margins do not vanish at low
     * density.
     */
    private int scaled(int value) { return Math.max(1, (int)Math.round(value * density)); }
    /**
     * Inverse of applyDensityTransform; with panelX 6 and density 0.5, screen x 56 maps to 6 + 50
     * / 0.5 = 106.
     */
    private double toLogicalX(double physicalX) { return panelX + (physicalX - panelX) / density; }
    private double toLogicalY(double physicalY) { return panelY + (physicalY - panelY) / density; }

    /**
     * Scales around the panel origin so the panel stays anchored at panelX, panelY while its
     * contents shrink.
     */
    private void applyDensityTransform(GuiGraphicsExtractor context) {
        context.pose().translate(panelX, panelY);
        context.pose().scale((float)density, (float)density);
        context.pose().translate(-panelX, -panelY);
    }
    /**
     * Two overlapping rectangles form a cross, then each corner row is filled from a circle inset;
     * with radius 8, row 0 is inset 8 and row 4 is inset ceil(8 - sqrt(48)) = 2.
     */
    private static void rounded(GuiGraphicsExtractor context, int x, int y, int width, int height, int radius, int color) {
        context.fill(x + radius, y, x + width - radius, y + height, color);
        context.fill(x, y + radius, x + width, y + height - radius, color);
        for (int offset = 0; offset < radius; offset++) {
            int inset = (int)Math.ceil(radius - Math.sqrt(radius * radius - (radius - offset) * (radius - offset)));
            context.fill(x + inset, y + offset, x + width - inset, y + offset + 1, color);
            context.fill(x + inset, y + height - offset - 1, x + width - inset, y + height - offset, color);
        }
    }
    /**
     * Half-open test: the right and bottom edges fall outside, so adjacent rectangles never both
     * match.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * terms holds lowercase search strings, the hover name first, so name() returns the lowercased
     * display name used for sorting.
     */
    private record Entry(ItemStack stack, Identifier id, List<String> terms) { private String name() { return terms.isEmpty() ? id.toString() : terms.get(0); } }

    /** Warms the indexed search model in the background, then publishes it atomically. */
    public static void prewarm(Minecraft client) {
        // Does nothing without a loaded level; otherwise starts a build for the current snapshot
        // unless one is cached or already running.
        if (client.level != null) prewarm(GalriVanCatalogService.get().snapshot(client));
    }

    /**
     * Forces the next snapshot to rebuild. A build still in flight no longer matches
     * requestedGeneration, unless its generation is itself 0, so its result is not published.
     */
    public static synchronized void clearEntryCache() {
        requestedGeneration = 0L;
        entryCache = new EntryCache(0L, List.of());
        entryBuild = null;
    }

    private static List<Entry> entries(CatalogSnapshot snapshot) {
        // Makes sure a build exists for this generation before checking the cache, so the join
        // below waits on the right one.
        prewarm(snapshot);
        EntryCache current = entryCache;
        if (current.generation() == snapshot.generation()) return current.entries();
        CompletableFuture<EntryCache> building = entryBuild;
        // If the cache was cleared between prewarm and here, the list is built on the calling
        // thread without being published.
        if (building == null) return buildEntries(snapshot).entries();
        try {
            // Blocks the client thread until the background build finishes.
            return building.join().entries();
        } catch (RuntimeException error) {
            GalriVanLog.LOGGER.warn("GalriVan search prewarm failed; rebuilding safely on the client thread", error);
            EntryCache recovered = buildEntries(snapshot);
            // Publishes the rebuilt list so later sidebars for this generation skip the rebuild.
            entryCache = recovered;
            return recovered.entries();
        }
    }

    private static synchronized void prewarm(CatalogSnapshot snapshot) {
        // Runs under the class lock, so checking and starting builds cannot race; it does nothing
        // when the cache or a running build already covers this generation.
        if (entryCache.generation() == snapshot.generation()) return;
        if (entryBuild != null && requestedGeneration == snapshot.generation()) return;
        requestedGeneration = snapshot.generation();
        long generation = snapshot.generation();
        // Builds on the common fork-join pool; the snapshot must tolerate being read off the
        // client thread.
        entryBuild = CompletableFuture.supplyAsync(() -> buildEntries(snapshot));
        // Publication happens under the class lock and only if no newer generation was requested
        // meanwhile; if the build fails, thenAccept is skipped and the cache stays as it was.
        entryBuild.thenAccept(built -> {
            synchronized (ItemsSidebar.class) {
                if (requestedGeneration == generation) entryCache = built;
            }
        });
    }

    /**
     * Keeps only item-type content holding a non-empty ItemStack and gives each one its lowercase
     * hover name, registry id and distinct non-blank aliases as search terms.
     */
    private static EntryCache buildEntries(CatalogSnapshot snapshot) {
        List<Entry> entries = new ArrayList<>();
        for (ContentStack<?> content : snapshot.catalogContent()) {
            Object value = content.value();
            if (!content.type().id().equals(GalriVanVanilla.ITEM.id())
                    || !(value instanceof ItemStack stack) || stack.isEmpty()) continue;
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            List<String> terms = new ArrayList<>();
            // The hover name must stay first because Entry.name and the sort depend on it.
            terms.add(stack.getHoverName().getString().toLowerCase(Locale.ROOT));
            terms.add(id.toString().toLowerCase(Locale.ROOT));
            for (Component alias : snapshot.searchTerms(content.key())) {
                String normalized = alias.getString().strip().toLowerCase(Locale.ROOT);
                // Aliases are stripped and lowercased before the duplicate check, so case or
                // spacing variants of an existing term are dropped.
                if (!normalized.isEmpty() && !terms.contains(normalized)) terms.add(normalized);
            }
            entries.add(new Entry(stack, id, List.copyOf(terms)));
        }
        // Sorting by lowercase display name gives every non-recent view its alphabetical order.
        entries.sort(Comparator.comparing(Entry::name));
        return new EntryCache(snapshot.generation(), List.copyOf(entries));
    }

    private record EntryCache(long generation, List<Entry> entries) {}
}
