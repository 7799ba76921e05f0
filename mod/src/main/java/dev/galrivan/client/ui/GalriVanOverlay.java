/*
 * Draws a side panel over a screen with a search field, a column of discovery-mode buttons, a
 * scrolling item grid and a footer showing the selected item and action buttons. attach computes
 * the layout and registers the search field plus an invisible widget over the whole panel, which
 * sends clicks and wheel events back here. tick grows a per-frame item budget and, every tenth
 * call, re-runs the search when the catalog or recipe counts or live availability change. render
 * draws all parts from the shared layout and scroll fields, and records the hovered entry for the
 * tooltip drawn last. tick, render and the actions do nothing until attach has created the search
 * field, and nothing once the weakly held screen is gone.
 */
package dev.galrivan.client.ui;

import dev.galrivan.client.GalriVanCore;
import dev.galrivan.client.compat.ClientScreens;
import dev.galrivan.client.compat.CraftGraphics;
import dev.galrivan.client.compat.CraftKeyEvent;
import dev.galrivan.client.compat.CraftMouseEvent;
import dev.galrivan.client.compat.InvisibleWidget;
import dev.galrivan.client.compat.OverlaySearchField;
import dev.galrivan.client.config.GalriVanPreferences;
import dev.galrivan.client.config.PanelSide;
import dev.galrivan.client.data.ItemCatalog;
import dev.galrivan.client.data.RecipeIndex;
import dev.galrivan.client.model.CatalogEntry;
import dev.galrivan.client.model.CraftStatus;
import dev.galrivan.client.model.DiscoveryMode;
import dev.galrivan.client.search.SearchEngine;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public final class GalriVanOverlay {
	private static final int FAVORITE = 0xFFFFD166;
	private static final int RAIL_WIDTH = 34;
	private static final int ICON_SIZE = 28;
	private static final int SEARCH_FIELD_Y_OFFSET = 8;
	private static final int SEARCH_FIELD_HEIGHT = 20;
	private static final int SEARCH_RENDER_Y_ADJUSTMENT = 3;
	/**
	 * The grid starts each warmup with 24 drawable items and gains 24 per tick: with a capacity of
	 * 120, frames draw 24, then 48, 72, 96 and finally 120 after four ticks.
	 */
	private static final int INITIAL_ITEM_BUDGET = 24;
	private static final int ITEM_BUDGET_STEP = 24;
	/**
	 * Each wheel notch moves the scroll target by two rows; scroll caps an event at three notches,
	 * so one event moves at most six rows.
	 */
	private static final double SCROLL_ROWS_PER_NOTCH = 2.0D;
	/**
	 * Rate of the exponential approach in updateSmoothScroll, per second: at 60 frames per second
	 * one frame closes about 26% of the remaining distance, since 1 - e^(-18/60) ≈ 0.26.
	 */
	private static final double SCROLL_RESPONSE = 18.0D;
	private static final double SCROLL_EPSILON = 0.001D;

	private final Minecraft client;
	/**
	 * Weak, so the overlay does not keep the screen alive; each entry point re-reads it and
	 * returns early once it is null.
	 */
	private final WeakReference<Screen> screenReference;
	private final GalriVanPreferences preferences;
	private final Runnable openFocusMode;
	private final ItemCatalog catalog;
	private final RecipeIndex recipes;
	private final SearchEngine searchEngine = new SearchEngine();

	/**
	 * Results of the last search, in display order; grid drawing, hit testing, scrolling and the
	 * count label all index into this list.
	 */
	private List<CatalogEntry> visibleEntries = List.of();
	private OverlaySearchField searchBox;
	private DiscoveryMode mode = DiscoveryMode.ALL;
	/**
	 * Kept across searches while it is still in the results; otherwise refreshResults moves it to
	 * the first result, or to null when there are none.
	 */
	private CatalogEntry selectedEntry;
	/**
	 * Cleared and set by renderGrid each frame and read by renderTooltip later in the same frame,
	 * so the grid must be drawn before the tooltip.
	 */
	private CatalogEntry hoveredEntry;
	private String query = "";
	private boolean loggedFirstRender;
	private int availabilityTick;
	private int renderItemBudget;
	/**
	 * Scroll values are measured in rows, not pixels; the position can be fractional and eases
	 * toward the target each frame.
	 */
	private double scrollPosition;
	private double scrollTarget;
	/**
	 * Zero means no frame has been timed yet, so the next updateSmoothScroll only records the
	 * time.
	 */
	private long lastScrollFrameNanos;
	/**
	 * Minus one until the first search; refreshResults stores the catalog size and recipe count it
	 * searched with, for tick to compare against.
	 */
	private int lastCatalogSize = -1;
	private int lastRecipeCount = -1;

	/**
	 * Layout results written by layout and read by drawing and by hit testing, so what is drawn
	 * and what is clicked always use the same rectangles.
	 */
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	private int railX;
	private int searchFieldX;
	private int searchFieldWidth;
	private int contentTop;
	private int footerY;
	private int gridX;
	private int gridY;
	private int gridWidth;
	private int gridHeight;
	private int columns;
	private int visibleRows;
	private int cellStep;
	private int cellSize;

	public GalriVanOverlay(Minecraft client, Screen screen, GalriVanPreferences preferences, ItemCatalog catalog,
			RecipeIndex recipes, Runnable openFocusMode) {
		this.client = client;
		this.screenReference = new WeakReference<>(screen);
		this.preferences = preferences;
		this.catalog = catalog;
		this.recipes = recipes;
		this.openFocusMode = openFocusMode;
	}

	/**
	 * Builds the layout and widgets for the given scaled size; when the panel is disabled it
	 * clears the search field, which turns tick, render and the other entry points into no-ops.
	 */
	public void attach(int scaledWidth, int scaledHeight, Consumer<AbstractWidget> addWidget) {
		Screen screen = screenReference.get();
		if (screen == null) {
			return;
		}
		long started = System.nanoTime();
		GalriVanCore.LOGGER.debug("Attaching persistent panel to {}#{} with overlay#{} at {}x{}",
				screen.getClass().getSimpleName(), Integer.toHexString(System.identityHashCode(screen)),
				Integer.toHexString(System.identityHashCode(this)), scaledWidth, scaledHeight);
		if (!preferences.panelEnabled()) {
			searchBox = null;
			return;
		}
		layout(scaledWidth, scaledHeight);
		searchBox = new OverlaySearchField(client.font, searchFieldX, panelY + SEARCH_FIELD_Y_OFFSET, searchFieldWidth, SEARCH_FIELD_HEIGHT,
				Component.translatable("screen.galrivan.search"));
		searchBox.setMaxLength(120);
		searchBox.setBordered(false);
		searchBox.setTextColor(textColor());
		searchBox.setTextColorUneditable(mutedColor());
		searchBox.setHint(Component.empty());
		// Restores the text typed before this attach, so a re-attach keeps the current query.
		searchBox.setValue(query);
		// On each edit the scroll goes back to the top and the search re-runs before the warmup
		// resets, because the warmup budget is capped by the size of the new result list.
		searchBox.setResponder(value -> {
			query = value;
			resetScroll();
			refreshResults();
			resetRenderWarmup();
		});
		addWidget.accept(searchBox);
		// Covers the whole panel; its click handler lets clicks inside the search-field rectangle
		// pass so the field can take them.
		addWidget.accept(new InteractionLayer(panelX, panelY, panelWidth, panelHeight));
		refreshResults();
		resetRenderWarmup();
		long elapsedMillis = (System.nanoTime() - started) / 1_000_000L;
		GalriVanCore.LOGGER.debug("All Items View panel ready in {} ms; first frame budget {}/{} items",
				elapsedMillis, renderItemBudget, visibleCapacity());
	}

	/**
	 * Worked example at 480 scaled width with a preferred width of 300: min(300, max(160, 249))
	 * gives 249, and min(249, max(112, 468)) keeps 249; on the right side panelX is 480 - 249 - 4
	 * = 227 and gridWidth is 249 - 34 - 16 = 199, which with a cell step of 20 gives 9 columns.
	 */
	private void layout(int scaledWidth, int scaledHeight) {
		panelWidth = Math.min(preferences.panelWidth(), Math.max(160, scaledWidth * 52 / 100));
		panelWidth = Math.min(panelWidth, Math.max(112, scaledWidth - 12));
		panelX = preferences.panelSide() == PanelSide.RIGHT ? scaledWidth - panelWidth - 4 : 4;
		panelY = 4;
		// At least 150 pixels tall, even when the screen is shorter than that.
		panelHeight = Math.max(150, scaledHeight - 8);
		cellStep = preferences.panelDensity().cellStep();
		cellSize = preferences.panelDensity().cellSize();
		railX = preferences.panelSide() == PanelSide.RIGHT ? panelX + panelWidth - RAIL_WIDTH + 2 : panelX + 4;
		gridX = preferences.panelSide() == PanelSide.RIGHT ? panelX + 8 : panelX + RAIL_WIDTH + 8;
		gridWidth = Math.max(cellStep, panelWidth - RAIL_WIDTH - 16);
		searchFieldX = gridX + 14;
		searchFieldWidth = Math.max(24, gridWidth - 14);
		contentTop = panelY + 35;
		footerY = panelY + panelHeight - 61;
		gridY = contentTop + 20;
		gridHeight = Math.max(cellStep, footerY - gridY - 3);
		columns = Math.max(1, gridWidth / cellStep);
		visibleRows = Math.max(1, gridHeight / cellStep);
		// A resize changes columns and visible rows, and so the largest valid scroll, so stored
		// positions are clamped again.
		clampScroll();
	}

	public void tick() {
		Screen screen = screenReference.get();
		if (screen == null || !preferences.panelEnabled() || searchBox == null) {
			return;
		}
		// Items are drawn in growing batches so the first frames stay cheap.
		renderItemBudget = Math.min(visibleCapacity(), renderItemBudget + ITEM_BUDGET_STEP);
		availabilityTick++;
		// Index and availability are only rechecked every 10 ticks.
		if (availabilityTick >= 10) {
			availabilityTick = 0;
			// Changes are detected only by entry count and recipe count.
			boolean indexChanged = catalog.entries().size() != lastCatalogSize || recipes.recipeCount() != lastRecipeCount;
			// Availability is refreshed only when live inventory updates are on; short-circuiting
			// skips the call otherwise.
			boolean availabilityChanged = preferences.liveInventoryUpdates() && recipes.refreshAvailability(client, screen);
			if (indexChanged || availabilityChanged) {
				refreshResults();
				// Only an index change restarts the warmup; an availability-only change keeps the
				// current budget.
				if (indexChanged) {
					resetRenderWarmup();
				}
			}
		}
	}

	private void resetRenderWarmup() {
		renderItemBudget = Math.min(INITIAL_ITEM_BUDGET, visibleCapacity());
	}

	/**
	 * One row more than fits, because a fractional scroll shows part of an extra row at the
	 * bottom: 6 rows of 9 columns allow 63 items, fewer if the results are shorter.
	 */
	private int visibleCapacity() {
		return Math.min((visibleRows + 1) * columns, visibleEntries.size());
	}

	/**
	 * Re-runs the search with the current query, mode and preferences, then clamps the scroll to
	 * the new row count and keeps the selection pointing at a listed entry.
	 */
	private void refreshResults() {
		visibleEntries = searchEngine.search(catalog.entries(), query, mode, recipes, preferences);
		lastCatalogSize = catalog.entries().size();
		lastRecipeCount = recipes.recipeCount();
		clampScroll();
		if (selectedEntry == null || !visibleEntries.contains(selectedEntry)) {
			selectedEntry = visibleEntries.isEmpty() ? null : visibleEntries.getFirst();
		}
	}

	private void clampScroll() {
		double maxScroll = maxScrollRows();
		scrollTarget = Math.max(0.0D, Math.min(scrollTarget, maxScroll));
		scrollPosition = Math.max(0.0D, Math.min(scrollPosition, maxScroll));
	}

	private int maxScrollRows() {
		// Rounds up to whole rows, so 100 entries in 9 columns make 12 rows; with 6 visible rows
		// the scroll can reach row 6.
		int rows = columns <= 0 ? 0 : (visibleEntries.size() + columns - 1) / columns;
		return Math.max(0, rows - visibleRows);
	}

	private void resetScroll() {
		scrollPosition = 0.0D;
		scrollTarget = 0.0D;
		lastScrollFrameNanos = 0L;
	}

	/**
	 * Called once per rendered frame; moves the position toward the target by a share that depends
	 * on elapsed time, so the speed stays the same at any frame rate.
	 */
	private void updateSmoothScroll() {
		long now = System.nanoTime();
		if (lastScrollFrameNanos == 0L) {
			lastScrollFrameNanos = now;
			return;
		}
		// Capped at 50 ms, so after a stall one frame moves at most about 59% of the remaining
		// distance instead of jumping.
		double elapsedSeconds = Math.min(0.05D, (now - lastScrollFrameNanos) / 1_000_000_000.0D);
		lastScrollFrameNanos = now;
		double distance = scrollTarget - scrollPosition;
		// Snaps to the target once within a thousandth of a row, so the easing ends instead of
		// approaching forever.
		if (Math.abs(distance) <= SCROLL_EPSILON) {
			scrollPosition = scrollTarget;
			return;
		}
		// Example: 4 rows to go and a 1/60 s frame give a blend of about 0.26, moving about 1.04
		// rows this frame.
		double blend = 1.0D - Math.exp(-SCROLL_RESPONSE * elapsedSeconds);
		scrollPosition += distance * blend;
		clampScroll();
	}

	private int firstVisibleRow() {
		return (int) Math.floor(scrollPosition);
	}

	/**
	 * The part of a row scrolled past, in pixels: a position of 2.4 with a 20-pixel step shows row
	 * 2 as the first row, moved up by 8 pixels.
	 */
	private int scrollPixelOffset() {
		double rowFraction = scrollPosition - Math.floor(scrollPosition);
		return (int) Math.round(rowFraction * cellStep);
	}

	public void render(CraftGraphics graphics, int mouseX, int mouseY, float tickProgress) {
		Screen screen = screenReference.get();
		if (screen == null || !preferences.panelEnabled() || searchBox == null) {
			return;
		}
		if (!loggedFirstRender) {
			loggedFirstRender = true;
			GalriVanCore.LOGGER.debug("Persistent panel rendered for {}", screen.getClass().getSimpleName());
		}
		// Updated before anything is drawn, so the grid and the scrollbar in this frame use the
		// same position.
		updateSmoothScroll();
		Font font = client.font;
		int panelBottom = panelY + panelHeight;
		UiDraw.roundedPanel(graphics, panelX, panelY, panelWidth, panelHeight, preferences.cornerRadius(), borderColor(), panelColor());
		int accentX = preferences.panelSide() == PanelSide.RIGHT ? panelX + panelWidth - 3 : panelX + 1;
		graphics.fill(accentX, panelY + 5, accentX + 2, panelBottom - 5, accentColor());
		int railDividerX = preferences.panelSide() == PanelSide.RIGHT ? railX - 5 : railX + ICON_SIZE + 4;
		graphics.fill(railDividerX, panelY + 7, railDividerX + 1, panelBottom - 7, dividerColor());
		renderSearchGlyph(graphics, gridX + 1, panelY + 11, searchBox.isFocused() ? accentColor() : mutedColor());
		graphics.fill(gridX, panelY + 29, gridX + gridWidth, panelY + 30,
				searchBox.isFocused() ? accentColor() : dividerColor());
		// The hint stands in for the empty field only while it is not focused.
		if (query.isEmpty() && !searchBox.isFocused()) {
			graphics.text(font, Component.translatable("screen.galrivan.overlay.search_hint"), searchFieldX + 1,
					panelY + SEARCH_FIELD_Y_OFFSET + 6 + SEARCH_RENDER_Y_ADJUSTMENT,
					mutedColor(), true);
		}
		Component modeLabel = Component.translatable(mode.translationKey());
		String count = visibleEntries.size() + "/" + catalog.entries().size();
		// The mode label is trimmed to leave room for the shown/total count plus a 6-pixel gap.
		graphics.text(font, trim(modeLabel.getString(), gridWidth - font.width(count) - 6, font), gridX, contentTop + 6, textColor(), true);
		graphics.text(font, count, gridX + gridWidth - font.width(count), contentTop + 6, mutedColor(), true);
		renderModeRail(graphics, mouseX, mouseY);
		renderGrid(graphics, mouseX, mouseY);
		renderFooter(graphics, mouseX, mouseY);
		// The search field is drawn 3 pixels lower while the mouse Y passed to it is raised by the
		// same amount, so its hover checks match where it appears.
		graphics.push();
		graphics.translate(0.0F, SEARCH_RENDER_Y_ADJUSTMENT);
		searchBox.renderOverlay(graphics, mouseX, mouseY - SEARCH_RENDER_Y_ADJUSTMENT, tickProgress);
		graphics.pop();
		// Drawn last so the tooltip sits above every other part and can use the hovered entry set
		// by renderGrid.
		renderTooltip(graphics, mouseX, mouseY);
	}

	/**
	 * One button per DiscoveryMode value, in enum order, spaced 33 pixels apart by modeButtonY;
	 * the current mode gets the accent colors and a marker on the side toward the panel edge.
	 */
	private void renderModeRail(CraftGraphics graphics, int mouseX, int mouseY) {
		DiscoveryMode[] modes = DiscoveryMode.values();
		for (int index = 0; index < modes.length; index++) {
			DiscoveryMode candidate = modes[index];
			int x = railX;
			int y = modeButtonY(index);
			boolean hovered = inside(mouseX, mouseY, x, y, ICON_SIZE, ICON_SIZE);
			UiDraw.roundedPanel(graphics, x, y, ICON_SIZE, ICON_SIZE, 4,
					candidate == mode ? accentColor() : hovered ? hoverBorderColor() : controlBorderColor(),
					candidate == mode ? accentDimColor() : hovered ? hoverSurfaceColor() : panelColor());
			if (candidate == mode) {
				int markerX = preferences.panelSide() == PanelSide.RIGHT ? x + ICON_SIZE - 3 : x + 1;
				graphics.fill(markerX, y + 6, markerX + 2, y + ICON_SIZE - 6, accentColor());
			}
			UiIcons.draw(graphics, modeIcon(candidate), x + 3, y + 3, 22);
		}
	}

	private void renderGrid(CraftGraphics graphics, int mouseX, int mouseY) {
		hoveredEntry = null;
		if (visibleEntries.isEmpty()) {
			Screen screen = screenReference.get();
			if (screen == null) {
				return;
			}
			graphics.centeredText(client.font, Component.translatable("screen.galrivan.overlay.empty"),
					gridX + gridWidth / 2 - 1, gridY + gridHeight / 2 - 4, mutedColor());
			return;
		}

		// Items are drawn from the first visible row; during warmup only the first budget cells
		// from there are filled, so the lower cells stay empty for a few ticks.
		int startIndex = firstVisibleRow() * columns;
		int pixelOffset = scrollPixelOffset();
		int capacity = Math.min((visibleRows + 1) * columns, renderItemBudget);
		// The hover area is the full rows only, so cells in the clipped partial row below cannot
		// be hovered.
		boolean mouseInGrid = inside(mouseX, mouseY, gridX, gridY, columns * cellStep, visibleRows * cellStep);
		// Clipping to whole rows hides the part of the top row scrolled out and the extra row
		// below.
		graphics.enableScissor(gridX, gridY, gridX + columns * cellStep, gridY + visibleRows * cellStep);
		for (int local = 0; local < capacity; local++) {
			int index = startIndex + local;
			if (index >= visibleEntries.size()) {
				break;
			}
			CatalogEntry entry = visibleEntries.get(index);
			int x = gridX + (local % columns) * cellStep;
			// Every cell moves up by the pixel offset, which is what makes scrolling smooth within
			// a row.
			int y = gridY - pixelOffset + (local / columns) * cellStep;
			boolean hovered = mouseInGrid && inside(mouseX, mouseY, x, y, cellSize, cellSize);
			boolean selected = entry == selectedEntry;
			if (selected || hovered) {
				graphics.fill(x + 3, y + cellSize - 2, x + cellSize - 3, y + cellSize - 1,
						selected ? accentColor() : hoverBorderColor());
			}
			// Items are at most 22 pixels and centered in the cell: a 20-pixel cell gives a
			// 17-pixel item at offset 1.
			int itemSize = Math.min(22, cellSize - 3);
			int itemOffset = Math.max(1, (cellSize - itemSize) / 2);
			drawScaledItem(graphics, entry.stack(), x + itemOffset, y + itemOffset, itemSize);
			if (preferences.showFavoriteMarkers() && preferences.isFavorite(entry.id())) {
				graphics.fill(x + 2, y + 2, x + 5, y + 5, FAVORITE);
			}
			if (hovered) {
				hoveredEntry = entry;
			}
		}
		graphics.disableScissor();
		renderScrollbar(graphics);
	}

	/**
	 * Shown only when there are more rows than fit. Example: a 120-pixel track, 6 visible of 12
	 * rows gives a 60-pixel thumb; at position 3 of a maximum 6 it sits 30 pixels down.
	 */
	private void renderScrollbar(CraftGraphics graphics) {
		int totalRows = (visibleEntries.size() + columns - 1) / columns;
		if (totalRows <= visibleRows) {
			return;
		}
		int trackX = gridX + gridWidth + 2;
		int trackHeight = gridHeight;
		int thumbHeight = Math.max(10, trackHeight * visibleRows / totalRows);
		int maxScroll = totalRows - visibleRows;
		int thumbY = gridY + (int) Math.round((trackHeight - thumbHeight) * scrollPosition / maxScroll);
		graphics.fill(trackX, gridY, trackX + 1, gridY + trackHeight, dividerColor());
		graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, accentColor());
	}

	private void renderFooter(CraftGraphics graphics, int mouseX, int mouseY) {
		Screen screen = screenReference.get();
		if (screen == null) {
			return;
		}
		Font font = client.font;
		int panelBottom = panelY + panelHeight;
		graphics.fill(gridX, footerY, gridX + gridWidth, footerY + 1, dividerColor());
		if (selectedEntry != null) {
			drawScaledItem(graphics, selectedEntry.stack(), gridX, footerY + 3, 22);
			graphics.text(font, trim(selectedEntry.displayName(), gridWidth - 29, font), gridX + 27, footerY + 5,
					textColor(), true);
			CraftStatus status = recipes.statusFor(selectedEntry.stack());
			graphics.text(font, trim(Component.translatable(status.translationKey()).getString(), gridWidth - 31, font),
					gridX + 28, footerY + 16, mutedColor(), true);
		} else {
			graphics.text(font, Component.translatable("screen.galrivan.select_item"), gridX, footerY + 8, mutedColor(), true);
		}
		// Action indexes 0 to 4 are recipes, uses, favorite, focus and settings; focus (3) is
		// skipped when that preference is off.
		for (int action = 0; action < 5; action++) {
			if (action == 3 && !preferences.showFocusAction()) {
				continue;
			}
			int x = actionButtonX(action);
			int y = panelBottom - 31;
			boolean hovered = inside(mouseX, mouseY, x, y, ICON_SIZE, ICON_SIZE);
			// The first three actions need a selected item; focus and settings are always active.
			// This only decides the hover underline, and the icon is drawn either way.
			boolean enabled = selectedEntry != null || action >= 3;
			if (hovered && enabled) {
				graphics.fill(x + 3, y + ICON_SIZE - 2,
						x + ICON_SIZE - 3,
						y + ICON_SIZE - 1, accentColor());
			}
			UiIcons.draw(graphics, actionIcon(action), x + 3, y + 3, 22);
		}
	}

	/**
	 * Shows the first match in this order: hovered item, scrollbar hint, mode button, action
	 * button.
	 */
	private void renderTooltip(CraftGraphics graphics, int mouseX, int mouseY) {
		if (!preferences.showTooltips()) {
			return;
		}
		Screen screen = screenReference.get();
		if (screen == null) {
			return;
		}
		Font font = client.font;
		if (hoveredEntry != null) {
			graphics.setTooltipForNextFrame(font, hoveredEntry.stack(), mouseX, mouseY);
			return;
		}
		if (isOverScrollbar(mouseX, mouseY)) {
			graphics.setTooltipForNextFrame(font, Component.translatable("screen.galrivan.overlay.scroll_hint"), mouseX, mouseY);
			return;
		}
		for (int index = 0; index < DiscoveryMode.values().length; index++) {
			if (inside(mouseX, mouseY, railX, modeButtonY(index), ICON_SIZE, ICON_SIZE)) {
				graphics.setTooltipForNextFrame(font, Component.translatable(DiscoveryMode.values()[index].translationKey()), mouseX, mouseY);
				return;
			}
		}
		int actionY = panelY + panelHeight - 31;
		for (int action = 0; action < 5; action++) {
			if (action == 3 && !preferences.showFocusAction()) {
				continue;
			}
			if (inside(mouseX, mouseY, actionButtonX(action), actionY, ICON_SIZE, ICON_SIZE)) {
				graphics.setTooltipForNextFrame(font, Component.translatable(actionTooltip(action)), mouseX, mouseY);
				return;
			}
		}
	}

	/**
	 * Left clicks on the scrollbar jump the scroll and left clicks on a mode button switch modes;
	 * any button over an item selects it; only left clicks reach the action buttons.
	 */
	private void handleClick(CraftMouseEvent event, boolean doubleClick) {
		if (event.button() == 0) {
			if (isOverScrollbar(event.x(), event.y())) {
				scrollTo(event.y());
				return;
			}
			DiscoveryMode clickedMode = modeAt(event.x(), event.y());
			if (clickedMode != null) {
				mode = clickedMode;
				resetScroll();
				refreshResults();
				resetRenderWarmup();
				return;
			}
		}
		CatalogEntry clickedEntry = entryAt(event.x(), event.y());
		if (clickedEntry != null) {
			selectedEntry = clickedEntry;
			// Right click opens the uses screen only when that preference is on; a left double
			// click opens recipes only when its preference is on.
			if (event.button() == 1 && preferences.rightClickCanMake()) {
				openCanMake();
			} else if (event.button() == 0 && doubleClick && preferences.doubleClickRecipes()) {
				openRecipes(false);
			}
			return;
		}
		if (event.button() != 0) {
			return;
		}
		int action = actionAt(event.x(), event.y());
		// actionAt returns -1 outside every button, which falls to the empty default.
		switch (action) {
			case 0 -> openRecipes(false);
			case 1 -> openCanMake();
			case 2 -> toggleFavorite();
			case 3 -> openFocusMode.run();
			case 4 -> openSettings();
			default -> {
			}
		}
	}

	/**
	 * Single-key shortcuts for the five actions, ignored while the panel's search field or any
	 * focused text box on the screen is focused, so typing does not trigger them.
	 */
	public void handleShortcut(CraftKeyEvent event) {
		Screen screen = screenReference.get();
		if (searchBox != null && searchBox.isFocused() || screen != null && screen.getFocused() instanceof EditBox field && field.isFocused()) {
			return;
		}
		switch (event.key()) {
			case GLFW.GLFW_KEY_R -> openRecipes(false);
			case GLFW.GLFW_KEY_U -> openCanMake();
			case GLFW.GLFW_KEY_F -> toggleFavorite();
			case GLFW.GLFW_KEY_K -> openFocusMode.run();
			case GLFW.GLFW_KEY_O -> openSettings();
			default -> {
			}
		}
	}

	public boolean isSearchFocused() {
		return searchBox != null && searchBox.isFocused();
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// The hit area reaches 4 pixels past the grid so wheel events over the scrollbar track
		// also scroll.
		if (verticalAmount == 0.0D || !inside(mouseX, mouseY, gridX, gridY, gridWidth + 4, gridHeight)) {
			return false;
		}
		scroll(verticalAmount);
		return true;
	}

	private void scroll(double verticalAmount) {
		if (verticalAmount == 0.0D) {
			return;
		}
		double previousTarget = scrollTarget;
		double clampedAmount = Math.max(-3.0D, Math.min(3.0D, verticalAmount));
		// A positive wheel amount moves the target toward row 0, so it is subtracted.
		scrollTarget -= clampedAmount * SCROLL_ROWS_PER_NOTCH;
		clampScroll();
		// Starting the frame timer here lets the next frame ease at once instead of spending that
		// frame only recording the time.
		if (scrollTarget != previousTarget && lastScrollFrameNanos == 0L) {
			lastScrollFrameNanos = System.nanoTime();
		}
	}

	/**
	 * Maps the mouse Y inside the grid to a share of the full scroll: with a 121-pixel grid, a
	 * click 60 pixels down gives ratio 0.5 and, with a maximum of 6, target row 3. Dividing by
	 * height minus one makes the bottom pixel reach 1.0.
	 */
	private void scrollTo(double mouseY) {
		int maxScroll = maxScrollRows();
		if (maxScroll == 0) {
			return;
		}
		double ratio = Math.max(0.0D, Math.min(1.0D, (mouseY - gridY) / Math.max(1.0D, gridHeight - 1.0D)));
		scrollTarget = ratio * maxScroll;
		clampScroll();
	}

	private boolean isOverScrollbar(double mouseX, double mouseY) {
		int trackX = gridX + gridWidth + 2;
		// The hit strip is 6 pixels wide starting 2 pixels left of the 1-pixel track, wider than
		// the drawn bar.
		return inside(mouseX, mouseY, trackX - 2, gridY, 6, gridHeight);
	}

	private void toggleFavorite() {
		if (selectedEntry == null) {
			return;
		}
		preferences.toggleFavorite(selectedEntry.id());
		// The results are searched again only when they can depend on favorites: in the favorites
		// mode or when the query contains the !fav term.
		if (mode == DiscoveryMode.FAVORITES || query.contains("!fav")) {
			refreshResults();
			resetRenderWarmup();
		}
	}

	private void openRecipes(boolean usesMode) {
		Screen screen = screenReference.get();
		if (screen == null || selectedEntry == null) {
			return;
		}
		// Opening a detail screen also marks the item as recent.
		preferences.markRecent(selectedEntry.id());
		ClientScreens.show(client, new RecipeDetailScreen(screen, selectedEntry.stack(), usesMode, recipes, preferences));
	}

	private void openCanMake() {
		Screen screen = screenReference.get();
		if (screen == null || selectedEntry == null) {
			return;
		}
		preferences.markRecent(selectedEntry.id());
		ClientScreens.show(client, new CraftableFromScreen(screen, selectedEntry.stack(), recipes, preferences));
	}

	private void openSettings() {
		Screen screen = screenReference.get();
		if (screen != null) {
			ClientScreens.show(client, new GalriVanSettingsScreen(screen, preferences));
		}
	}

	/**
	 * Reverses the cell placement in renderGrid, adding the pixel offset back to the Y; clicks in
	 * the gap between a cell and its step return null.
	 */
	private CatalogEntry entryAt(double mouseX, double mouseY) {
		if (!inside(mouseX, mouseY, gridX, gridY, columns * cellStep, visibleRows * cellStep)) {
			return null;
		}
		int localX = (int) mouseX - gridX;
		int localY = (int) mouseY - gridY + scrollPixelOffset();
		int column = localX / cellStep;
		int row = localY / cellStep;
		if (localX % cellStep >= cellSize || localY % cellStep >= cellSize) {
			return null;
		}
		// Cells beyond the warmup budget are not drawn yet, so they are not clickable: with 9
		// columns, row 2 column 3 is local cell 21.
		if (row * columns + column >= renderItemBudget) {
			return null;
		}
		int index = (firstVisibleRow() + row) * columns + column;
		return index >= 0 && index < visibleEntries.size() ? visibleEntries.get(index) : null;
	}

	private DiscoveryMode modeAt(double mouseX, double mouseY) {
		for (int index = 0; index < DiscoveryMode.values().length; index++) {
			if (inside(mouseX, mouseY, railX, modeButtonY(index), ICON_SIZE, ICON_SIZE)) {
				return DiscoveryMode.values()[index];
			}
		}
		return null;
	}

	private int actionAt(double mouseX, double mouseY) {
		int y = panelY + panelHeight - 31;
		for (int action = 0; action < 5; action++) {
			if (action == 3 && !preferences.showFocusAction()) {
				continue;
			}
			if (inside(mouseX, mouseY, actionButtonX(action), y, ICON_SIZE, ICON_SIZE)) {
				return action;
			}
		}
		return -1;
	}

	private int modeButtonY(int index) {
		return contentTop + 20 + index * (ICON_SIZE + 5);
	}

	/**
	 * Centers 4 or 5 buttons under the grid; when focus is hidden, settings moves into slot 3.
	 * With 5 buttons the row is 5*28 + 4*3 = 152 pixels, so a 199-pixel grid starts it 23 pixels
	 * in.
	 */
	private int actionButtonX(int action) {
		int actionCount = preferences.showFocusAction() ? 5 : 4;
		int visualIndex = !preferences.showFocusAction() && action > 3 ? action - 1 : action;
		int gap = 3;
		int totalWidth = actionCount * ICON_SIZE + (actionCount - 1) * gap;
		return gridX + (gridWidth - totalWidth) / 2 + visualIndex * (ICON_SIZE + gap);
	}

	private static int modeIcon(DiscoveryMode mode) {
		return switch (mode) {
			case ALL -> UiIcons.ALL;
			case CRAFTABLE -> UiIcons.CRAFTABLE;
			case MISSING_ONE -> UiIcons.MISSING_ONE;
			case FAVORITES -> UiIcons.FAVORITE;
			case RECENT -> UiIcons.RECENT;
		};
	}

	private static int actionIcon(int action) {
		return switch (action) {
			case 0 -> UiIcons.RECIPES;
			case 1 -> UiIcons.CAN_MAKE;
			case 2 -> UiIcons.FAVORITE;
			case 3 -> UiIcons.FOCUS;
			default -> UiIcons.SETTINGS;
		};
	}

	private static String actionTooltip(int action) {
		return switch (action) {
			case 0 -> "screen.galrivan.overlay.action.recipes";
			case 1 -> "screen.galrivan.overlay.action.uses";
			case 2 -> "screen.galrivan.overlay.action.favorite";
			case 3 -> "screen.galrivan.overlay.action.focus";
			default -> "screen.galrivan.overlay.action.settings";
		};
	}

	private static void renderSearchGlyph(CraftGraphics graphics, int x, int y, int color) {
		graphics.fill(x + 2, y, x + 6, y + 1, color);
		graphics.fill(x, y + 2, x + 1, y + 6, color);
		graphics.fill(x + 7, y + 2, x + 8, y + 6, color);
		graphics.fill(x + 2, y + 7, x + 6, y + 8, color);
		graphics.fill(x + 6, y + 6, x + 8, y + 8, color);
		graphics.fill(x + 8, y + 8, x + 10, y + 10, color);
	}

	private int opacityAlpha() {
		// Turns a percentage into a 0 to 255 alpha by integer math: 50 percent gives 127.
		return preferences.opacityPercent() * 255 / 100;
	}

	private int panelColor() {
		return preferences.accentTheme().surface(opacityAlpha());
	}

	private int hoverSurfaceColor() {
		return preferences.accentTheme().surfaceAlt(Math.min(255,
				opacityAlpha() + 10));
	}

	private int controlBorderColor() {
		return preferences.accentTheme().border(145);
	}

	private int hoverBorderColor() {
		return preferences.accentTheme().border(205);
	}

	private int borderColor() {
		return preferences.accentTheme().border(225);
	}

	private int dividerColor() {
		return preferences.accentTheme().border(118);
	}

	private int accentColor() {
		return preferences.accentTheme().accent();
	}

	private int accentDimColor() {
		return preferences.accentTheme().accentDim(14);
	}

	private int textColor() {
		return preferences.accentTheme().text();
	}

	private int mutedColor() {
		return preferences.accentTheme().muted();
	}

	private static void drawScaledItem(CraftGraphics graphics, ItemStack stack, int x, int y, int size) {
		float scale = size / 16.0F;
		graphics.push();
		graphics.translate(x, y);
		graphics.scale(scale, scale);
		graphics.item(stack, 0, 0);
		graphics.pop();
	}

	/**
	 * Fits text into a pixel width, replacing the tail with an ellipsis; zero or negative width
	 * gives an empty string.
	 */
	private static String trim(String text, int availableWidth, Font font) {
		if (availableWidth <= 0) {
			return "";
		}
		if (font.width(text) <= availableWidth) {
			return text;
		}
		String ellipsis = "...";
		return font.plainSubstrByWidth(text, Math.max(0, availableWidth - font.width(ellipsis))) + ellipsis;
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		// Half-open bounds: the left and top edges count as inside, the right and bottom edges do
		// not.
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	/**
	 * A widget with no visuals over the whole panel, giving the panel narration and routing clicks
	 * and wheel events to the outer overlay.
	 */
	private final class InteractionLayer extends InvisibleWidget {
		private InteractionLayer(int x, int y, int width, int height) {
			super(x, y, width, height, Component.translatable("screen.galrivan.title"));
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput output) {
			output.add(NarratedElementType.TITLE, Component.translatable("screen.galrivan.overlay.narration"));
		}

		@Override
		protected boolean craftMouseClicked(CraftMouseEvent event, boolean doubleClick) {
			// Declining clicks inside the search field's rectangle leaves them for the field.
			if (GalriVanOverlay.inside(event.x(), event.y(), searchFieldX, panelY + SEARCH_FIELD_Y_OFFSET, searchFieldWidth, SEARCH_FIELD_HEIGHT)) {
				return false;
			}
			return mouseClickedVanilla(event, doubleClick);
		}

		@Override
		protected void craftOnClick(CraftMouseEvent event, boolean doubleClick) {
			// All panel click handling goes to the outer handleClick, which reads the shared
			// layout fields.
			handleClick(event, doubleClick);
		}

		@Override
		public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
			return GalriVanOverlay.this.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
		}
	}
}
