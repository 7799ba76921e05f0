/*
 * Shows, one page at a time, the recipes that make an item or the recipes that use it, inside a
 * dark panel that is scaled down at large GUI scales. Each frame, extractRenderState builds a
 * Layout from the window size and draws the header, the current recipe or an empty state, and the
 * footer. While drawing, it records what the cursor is over in hover fields, which the input
 * handlers read afterwards. mouseClicked rebuilds the same layout and hit rectangles to switch
 * tabs, change page, open a nested browser for an ingredient, or place a craftable recipe into the
 * container screen the browser was opened over. Closing returns to the screen that opened this
 * one.
 */
package dev.galrivan.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import org.lwjgl.glfw.GLFW;

public final class RecipeBrowserScreen extends Screen{
	// Dark panel palette with a golden accent.
	private static final int PANEL = 0xD91B1916;
	private static final int CARD = 0xB52B2823;
	private static final int CARD_SOFT = 0x82211F1B;
	private static final int SHADOW = 0x66000000;
	private static final int BORDER = 0x8A766B5A;
	private static final int BORDER_SOFT = 0x535F574C;
	private static final int ACCENT = 0xFFE2C078;
	private static final int TEXT = 0xFFF2EDE3;
	private static final int MUTED = 0xFFB5AA98;
	/**
	 * Green and red text colours for the status badge; READY also tints the ingredient counter
	 * once nothing is missing.
	 */
	private static final int READY = 0xFF79C887;
	private static final int MISSING = 0xFFE07868;

	private final Screen parent;
	/**
	 * Container screen the browser chain started from, handed down through nested browsers; null
	 * when the chain did not start on a container screen. It gates inventory counting,
	 * craftable-first sorting and recipe placement.
	 */
	private final AbstractContainerScreen<?> craftingHost;
	private final ItemStack subject;
	private final RecipeCatalog catalog;
	/**
	 * Immutable list for the active tab. page indexes into it and stays in range because setMode
	 * resets it to 0 and changePage wraps it.
	 */
	private List<RecipeCatalog.View> entries = List.of();
	private boolean uses;
	private int page;
	/**
	 * Reset at the start of every frame and filled while drawing. mouseClicked reads
	 * hoveredNavigableStack, so a click acts on whatever the previous frame drew under the cursor.
	 */
	private ItemStack hoveredStack = ItemStack.EMPTY;
	private ItemStack hoveredNavigableStack = ItemStack.EMPTY;
	private Component hoveredText;
	private List<Component> hoveredTooltip;

	/**
	 * Opens on the recipes tab.
	 */
	public RecipeBrowserScreen(final Screen parent, final ItemStack subject, final RecipeCatalog catalog){
		this(parent, subject, catalog, false);
	}

	public RecipeBrowserScreen(final Screen parent, final ItemStack subject, final RecipeCatalog catalog, final boolean uses){
		super(Component.translatable("screen.galrivan.recipe_guide"));
		this.parent = parent;
		// A nested browser takes its predecessor's host, so placement still targets the original
		// container after several ingredient clicks.
		this.craftingHost = parent instanceof RecipeBrowserScreen previous
				? previous.craftingHost
				: parent instanceof AbstractContainerScreen<?> container
				? container
				: null;
		// Keeps its own copy, so the title, icon and catalog lookups stay fixed even if the caller
		// later changes its stack.
		this.subject = subject.copy();
		this.catalog = catalog;
		setMode(uses);
	}

	/**
	 * Loads the list for the chosen tab and resets page to 0. The reset is required because the
	 * new list may be shorter than the old page index.
	 */
	private void setMode(final boolean uses){
		this.uses = uses;
		if(uses){
			this.entries = catalog.uses(subject);
		}else{
			List<RecipeCatalog.View> ordered = new ArrayList<>(catalog.recipes(subject));
			// The sort key is "not craftable now", and false sorts before true, so recipes that
			// can be crafted right now come first. List.sort is stable, so catalog order is kept
			// within each group. This only happens with a host, because craftability is judged
			// against it.
			if(craftingHost != null)ordered.sort(Comparator.comparing(view -> !catalog.isCraftableNow(view, craftingHost)));
			this.entries = List.copyOf(ordered);
		}
		this.page = 0;
	}

	@Override
	public void extractRenderState(final GuiGraphicsExtractor context, final int mouseX, final int mouseY, final float delta){
		context.fill(0, 0, width, height, 0x49000000);
		// Clearing hover state every frame stops a tooltip or navigation target from outliving the
		// cursor moving away.
		hoveredStack = ItemStack.EMPTY;
		hoveredNavigableStack = ItemStack.EMPTY;
		hoveredText = null;
		hoveredTooltip = null;
		final double scale = uiDensity();
		// Converts to logical coordinates that match the scaled pose; for example, at density 0.5
		// a mouse x of 300 becomes 600.
		final int guiMouseX = (int)Math.round(mouseX / scale);
		final int guiMouseY = (int)Math.round(mouseY / scale);
		context.pose().pushMatrix();
		context.pose().scale((float)scale, (float)scale);
		Layout layout = layout();

		// Shadow sits 4 px wider on each side and 5 px lower than the panel.
		rounded(context, layout.x() - 4, layout.y() + 5, layout.width() + 8, layout.height(), 11, SHADOW);
		rounded(context, layout.x(), layout.y(), layout.width(), layout.height(), 10, PANEL);
		softRoundedBorder(context, layout.x(), layout.y(), layout.width(), layout.height(), 10, BORDER);
		context.fill(layout.x() + 10, layout.y() + 1, layout.x() + layout.width() - 10, layout.y() + 2, 0x667F725F);
		renderHeader(context, layout, guiMouseX, guiMouseY);
		if(entries.isEmpty())renderEmptyState(context, layout);
		else renderRecipe(context, layout, entries.get(page), guiMouseX, guiMouseY);
		renderFooter(context, layout, guiMouseX, guiMouseY);
		context.pose().popMatrix();

		// Tooltips are queued after the pose is popped, so they use the raw screen coordinates.
		// The full component list wins over a single stack, which wins over plain text;
		// markNavigable sets both the list and the stack, so its extra hint lines are shown.
		if(hoveredTooltip != null)context.setComponentTooltipForNextFrame(font, hoveredTooltip, mouseX, mouseY);
		else if(!hoveredStack.isEmpty())context.setTooltipForNextFrame(font, hoveredStack, mouseX, mouseY);
		else if(hoveredText != null)context.setTooltipForNextFrame(font, hoveredText, mouseX, mouseY);
	}

	private void renderHeader(final GuiGraphicsExtractor context, final Layout layout, final int mouseX, final int mouseY){
		final int backX = layout.x() + 12;
		final int backY = layout.y() + 13;
		// This rectangle, and the tab rectangles below, must match the ones mouseClicked tests, or
		// clicks and highlights will drift apart.
		final boolean hoverBack = inside(mouseX, mouseY, backX, backY, 28, 28);
		drawButton(context, backX, backY, 28, 28, false, hoverBack, true);
		drawArrow(context, backX + 10, backY + 10, false, hoverBack ? ACCENT : TEXT);
		if(hoverBack)hoveredText = Component.translatable("screen.galrivan.back");

		final int iconX = layout.x() + 49, iconY = layout.y() + 10;
		rounded(context, iconX, iconY, 35, 35, 6, CARD);
		softRoundedBorder(context, iconX, iconY, 35, 35, 6, BORDER_SOFT);
		drawScaledItem(context, subject, iconX + 5, iconY + 5, 1.55f);
		if(inside(mouseX, mouseY, iconX, iconY, 35, 35))hoveredStack = subject;
		String title = subject.getHoverName().getString();
		// Leaves room for the tabs: a 500-wide panel allows 215 px of title, while a 280-wide
		// panel falls back to the 80 px minimum.
		title = trim(title, Math.max(80, layout.width() - 285));
		context.text(font, title, layout.x() + 94, layout.y() + 21, TEXT);

		final int tabWidth = 82;
		// The uses tab sits 12 px from the right edge and the recipes tab 6 px to its left;
		// mouseClicked repeats this arithmetic.
		final int usesX = layout.x() + layout.width() - 12 - tabWidth;
		final int recipesX = usesX - tabWidth - 6;
		final int tabsY = layout.y() + 14;
		drawButton(context, recipesX, tabsY, tabWidth, 26, !uses, inside(mouseX, mouseY, recipesX, tabsY, tabWidth, 26), true);
		drawButton(context, usesX, tabsY, tabWidth, 26, uses, inside(mouseX, mouseY, usesX, tabsY, tabWidth, 26), true);
		// Both counts come from the catalog every frame, whichever tab is active.
		context.centeredText(font, Component.translatable("screen.galrivan.recipes_count", catalog.recipes(subject).size()), recipesX + tabWidth / 2, tabsY + 9, !uses ? ACCENT : TEXT);
		context.centeredText(font, Component.translatable("screen.galrivan.uses_count", catalog.uses(subject).size()), usesX + tabWidth / 2, tabsY + 9, uses ? ACCENT : TEXT);
		context.fill(layout.x() + 12, layout.y() + 54, layout.x() + layout.width() - 12, layout.y() + 55, 0x4D655C50);
	}

	private void renderRecipe(final GuiGraphicsExtractor context, final Layout layout, final RecipeCatalog.View view, final int mouseX, final int mouseY){
		// Without a host there is no inventory to count, so every ingredient is resolved against
		// an empty map.
		Map<Item, Integer> inventory = craftingHost == null ? Map.of() : catalog.inventory(craftingHost);
		List<IngredientState> ingredients = ingredientStates(view, inventory);
		// Empty grid cells carry ready=true, so only real ingredients can add to this count.
		final int missing = (int)ingredients.stream().filter(state -> !state.ready()).count();

		rounded(context, layout.visualX(), layout.bodyY(), layout.visualWidth(), layout.panelHeight(), 7, CARD);
		softRoundedBorder(context, layout.visualX(), layout.bodyY(), layout.visualWidth(), layout.panelHeight(), 7, BORDER_SOFT);
		renderStationHeader(context, layout, view, missing, mouseX, mouseY);
		renderDiagram(context, layout, view, ingredients, mouseX, mouseY);
		// The side ingredient list is only drawn when the panel is wide enough.
		if(layout.wide())renderIngredientPanel(context, layout, ingredients, missing, mouseX, mouseY);
	}


	private void renderStationHeader(final GuiGraphicsExtractor context, final Layout layout, final RecipeCatalog.View view, final int missing, final int mouseX, final int mouseY){
		ItemStack stationIcon = view.stationIcon();
		final int iconX = layout.visualX() + 10, iconY = layout.bodyY() + 8;
		drawScaledItem(context, stationIcon, iconX, iconY, 1.0f);
		context.text(font, view.stationName(), iconX + 22, iconY + 4, TEXT);
		if(inside(mouseX, mouseY, iconX, iconY, 18, 18))hoveredStack = stationIcon;

		Component status = missing == 0 ? Component.translatable("screen.galrivan.ready") : Component.translatable("screen.galrivan.missing_count", missing);
		// Badge width follows the text, with 7 px padding per side, and is right-aligned 9 px
		// inside the card.
		final int statusWidth = font.width(status) + 14;
		final int statusX = layout.visualX() + layout.visualWidth() - statusWidth - 9;
		rounded(context, statusX, layout.bodyY() + 8, statusWidth, 18, 5, missing == 0 ? 0x453E7D48 : 0x455F3029);
		softRoundedBorder(context, statusX, layout.bodyY() + 8, statusWidth, 18, 5, missing == 0 ? 0x8879C887 : 0x88E07868);
		context.centeredText(font, status, statusX + statusWidth / 2, layout.bodyY() + 13, missing == 0 ? READY : MISSING);
	}

	private void renderDiagram(final GuiGraphicsExtractor context, final Layout layout, final RecipeCatalog.View view, final List<IngredientState> ingredients, final int mouseX, final int mouseY){
		final int gridX = layout.visualX() + 13, gridY = layout.bodyY() + 42;
		// Crafting recipes always show a full 3×3 grid at a 28 px pitch (26 px slot plus 2 px
		// gap), so the grid is 84 px square.
		final boolean craftingGrid = view.station() == RecipeCatalog.Station.CRAFTING;
		if(craftingGrid){
			for(int row = 0; row < 3; row++)
				for(int col = 0; col < 3; col++)drawSlot(context, gridX + col * 28, gridY + row * 28, false, false, false);
			// The recipe shape is clamped to 1..3 and centred; a 1×3 recipe gets startCol 1 and
			// startRow 0, so it fills the middle column.
			final int vanillaWidth = Math.min(3, Math.max(1, view.width()));
			final int vanillaHeight = Math.min(3, Math.max(1, view.height()));
			final int startCol = (3 - vanillaWidth) / 2;
			final int startRow = (3 - vanillaHeight) / 2;
			// Ingredients are row-major by the shape width, and the loop stops at width×height.
			// For example, with width 2, index 3 lands at column 1, row 1.
			for(int index = 0; index < ingredients.size() && index < vanillaWidth * vanillaHeight; index++){
				IngredientState ingredient = ingredients.get(index);
				if(ingredient.empty())continue;
				final int x = gridX + (startCol * 28) + (index % vanillaWidth) * 28;
				final int y = gridY + (startRow * 28) + (index / vanillaWidth) * 28;
				renderIngredientSlot(context, ingredient, x, y, mouseX, mouseY);
			}
		}else{
			// Other stations ignore shape and pack up to nine non-empty ingredients into at most 3
			// columns, centred in the same 84 px box. A single ingredient gets offset (84−28)/2 =
			// 28 and sits in the middle cell.
			List<IngredientState> occupied = ingredients.stream().filter(state -> !state.empty()).limit(9).toList();
			final int columns = Math.min(3, Math.max(1, occupied.size()));
			final int rows = Math.max(1, (occupied.size() + columns - 1) / columns);
			final int offsetX = gridX + (84 - columns * 28) / 2;
			final int offsetY = gridY + (84 - rows * 28) / 2;
			for(int index = 0; index < occupied.size(); index++){
				renderIngredientSlot(context, occupied.get(index), offsetX + (index % columns) * 28, offsetY + (index / columns) * 28, mouseX, mouseY);
			}
		}

		final int arrowStart = gridX + 84;
		final int outputX = layout.visualX() + layout.visualWidth() - 58;
		// The output slot's position must match the one mouseClicked uses for right-click
		// placement.
		final int outputY = layout.bodyY() + 62;
		// Centres the 28 px arrow in the gap between the grid and the output, but never closer
		// than 8 px to the grid.
		final int arrowX = arrowStart + Math.max(8, (outputX - arrowStart - 28) / 2);
		drawProcessArrow(context, arrowX, outputY + 17, view.station(), view.cookTime());
		final var placement = placementState(view);
		drawOutputSlot(context, view, outputX, outputY, mouseX, mouseY, placement);
		// Cook time and experience appear only for recipes with a positive cook time, trimmed to
		// the width between the grid and the output.
		if(view.cookTime() > 0)context.centeredText(font, trim(Component.translatable("screen.galrivan.cook_details", formatSeconds(view.cookTime()), formatExperience(view.experience())).getString(), Math.max(50, outputX - arrowStart + 42)), (arrowStart + outputX + 42) / 2, layout.bodyY() + 119, MUTED);
		// Each occupied slot adds its stack count, with a minimum of 1, so three single planks
		// plus a stack of 2 sticks gives 5.
		final int items = ingredients.stream().filter(state -> !state.empty()).mapToInt(state -> Math.max(1, state.stack().getCount())).sum();
		context.centeredText(font, requiresCraftingTable(view) ? Component.translatable("screen.galrivan.recipe_requires_table", items) : Component.translatable("screen.galrivan.recipe_requires", items), layout.visualX() + layout.visualWidth() / 2, layout.bodyY() + layout.panelHeight() - 17, TEXT);
	}

	private void renderIngredientSlot(final GuiGraphicsExtractor context, final IngredientState ingredient, final int x, final int y, final int mouseX, final int mouseY){
		// A ready ingredient gets a green border and an unready one a red border; drawSlot gives
		// the ready flag priority.
		boolean hovered = inside(mouseX, mouseY, x, y, 26, 26);
		drawSlot(context, x, y, ingredient.ready(), !ingredient.ready(), hovered);
		drawScaledItem(context, ingredient.stack(), x + 4, y + 4, 1.15f);
		drawStackCount(context, ingredient.stack(), x + 24, y + 17);
		// A hovered ingredient becomes the target that right-click or mouse button index 3 opens.
		if(hovered)markNavigable(ingredient.stack());
		// The "+" badge marks a position that accepts more than one item; the shown item cycles
		// over time through ingredientStates.
		if(ingredient.options() > 1){
			context.fill(x + 19, y + 2, x + 24, y + 8, 0xD02A2722);
			context.text(font, "+", x + 20, y + 1, ACCENT, false);
		}
	}

	private void drawOutputSlot(final GuiGraphicsExtractor context, final RecipeCatalog.View view, final int x, final int y, final int mouseX, final int mouseY, final PlacementState state){
		ItemStack output = view.output();
		boolean hovered = inside(mouseX, mouseY, x, y, 46, 46);
		if(state == PlacementState.READY){
			// sin+1 ranges over 0..2, so the glow alpha swings between 0x26 and 0x4A (38..74). One
			// cycle takes about 2π×180 ≈ 1131 ms.
			int pulse = 0x26 + (int)(0x12 * (Math.sin(System.currentTimeMillis() / 180.0) + 1.0));
			rounded(context, x - 3, y - 3, 52, 52, 8, (pulse << 24) | 0x00E2C078);
		}
		rounded(context, x, y, 46, 46, 6, hovered ? 0x80604E2E : 0x60342F27);
		softRoundedBorder(context, x, y, 46, 46, 6, state == PlacementState.READY || hovered ? ACCENT : 0xAA9E895F);
		drawScaledItem(context, output, x + 9, y + 9, 1.75f);
		if(output.getCount() > 1){
			String count = Integer.toString(output.getCount());
			context.text(font, count, x + 42 - font.width(count), y + 35, TEXT);
		}
		if(hovered){
			// The output tooltip ends with the placement outcome, green only when placement is
			// possible.
			hoveredTooltip = new ArrayList<>(Screen.getTooltipFromItem(this.minecraft, output));
			hoveredTooltip.add(placementMessage(state).copy().withStyle(state == PlacementState.READY ? ChatFormatting.GREEN : ChatFormatting.GRAY));
		}
	}

	private void renderIngredientPanel(final GuiGraphicsExtractor context, final Layout layout, final List<IngredientState> ingredients, final int missing, final int mouseX, final int mouseY){
		final int left = layout.detailsX();
		rounded(context, left, layout.bodyY(), layout.detailsWidth(), layout.panelHeight(), 7, CARD_SOFT);
		softRoundedBorder(context, left, layout.bodyY(), layout.detailsWidth(), layout.panelHeight(), 7, BORDER_SOFT);
		Component title = Component.translatable("screen.galrivan.ingredients");
		context.text(font, title, left + 10, layout.bodyY() + 10, TEXT);
		long occupied = ingredients.stream().filter(state -> !state.empty()).count();
		// Shows available over occupied. Occupied includes ingredients beyond the nine drawn rows.
		String counter = Component.translatable("screen.galrivan.available_summary", (int)occupied - missing, (int)occupied).getString();
		final int counterX = left + 18 + font.width(title);
		context.text(font, trim(counter, layout.detailsX() + layout.detailsWidth() - 10 - counterX), counterX, layout.bodyY() + 10, missing == 0 ? READY : MUTED, false);

		final int capacity = Math.min(9, (int)occupied);
		// Rows share the space below the title, clamped to 16..24 px. With panelHeight 193, nine
		// rows give (193−31)/9 = 18, so scales 0.88 and 1.0. Four rows give 40, clamped to 24, so
		// scales 1.15 and 1.20.
		final int rowHeight = Math.min(24, Math.max(16, (layout.panelHeight() - 31) / Math.max(1, capacity)));
		final float iconScale = rowHeight >= 22 ? 1.15f : rowHeight >= 19 ? 1.0f : 0.88f;
		final float textScale = rowHeight >= 22 ? 1.20f : rowHeight >= 19 ? 1.10f : 1.0f;
		int row = 0;
		for(IngredientState ingredient : ingredients){
			// Uses continue rather than break; row only advances on drawn rows, so nothing past
			// the ninth occupied ingredient is drawn.
			if(ingredient.empty() || row >= 9)continue;
			final int y = layout.bodyY() + 31 + row * rowHeight;
			boolean hovered = inside(mouseX, mouseY, left + 7, y - 1, layout.detailsWidth() - 14, rowHeight);
			if(hovered){
				rounded(context, left + 6, y - 2, layout.detailsWidth() - 12, rowHeight, 3, 0x355E5548);
				markNavigable(ingredient.stack());
			}
			// Centres the 16 px item, scaled, vertically in the row.
			drawScaledItem(context, ingredient.stack(), left + 9, y + Math.max(0, (rowHeight - Math.round(16 * iconScale)) / 2), iconScale);
			String suffix = ingredient.stack().getCount() > 1 ? " × " + ingredient.stack().getCount() : "";
			String label = ingredient.stack().getHoverName().getString() + suffix;
			// The limit is divided by textScale because trim measures unscaled text that is then
			// drawn enlarged.
			label = trim(label, (int)((layout.detailsWidth() - 46) / textScale));
			drawScaledText(context, label, left + 34, y + Math.max(1, (rowHeight - Math.round(9 * textScale)) / 2), textScale, ingredient.ready() ? TEXT : 0xFFE9A093);
			row++;
		}
	}

	private void renderEmptyState(final GuiGraphicsExtractor context, final Layout layout){
		final int width = layout.width() - 24;
		rounded(context, layout.x() + 12, layout.bodyY(), width, layout.panelHeight(), 7, CARD_SOFT);
		softRoundedBorder(context, layout.x() + 12, layout.bodyY(), width, layout.panelHeight(), 7, BORDER_SOFT);
		// The 16 px icon at scale 2 is 32 px wide, so it is offset by 16 to centre it.
		drawScaledItem(context, new ItemStack(Items.KNOWLEDGE_BOOK), layout.x() + layout.width() / 2 - 16, layout.bodyY() + 31, 2.0f);
		context.centeredText(font, Component.translatable(uses ? "screen.galrivan.no_uses" : "screen.galrivan.no_recipes"), layout.x() + layout.width() / 2, layout.bodyY() + 76, TEXT);
		context.centeredText(font, Component.translatable("screen.galrivan.try_other_tab"), layout.x() + layout.width() / 2, layout.bodyY() + 92, MUTED);
	}

	private void renderFooter(final GuiGraphicsExtractor context, final Layout layout, final int mouseX, final int mouseY){
		// mouseClicked uses the same footerY and the same ±58 / +34 button offsets from the
		// centre.
		final int footerY = layout.y() + layout.height() - 36;
		context.fill(layout.x() + 12, footerY - 7, layout.x() + layout.width() - 12, footerY - 6, 0x3D655C50);
		context.text(font, Component.translatable("screen.galrivan.back_hint"), layout.x() + 14, footerY + 8, MUTED, false);
		final int leftX = layout.x() + layout.width() / 2 - 58;
		final int rightX = layout.x() + layout.width() / 2 + 34;
		// With one entry or none, the arrows are greyed out and the input handlers ignore paging.
		boolean navigable = entries.size() > 1;
		drawButton(context, leftX, footerY, 24, 24, false, inside(mouseX, mouseY, leftX, footerY, 24, 24), navigable);
		drawButton(context, rightX, footerY, 24, 24, false, inside(mouseX, mouseY, rightX, footerY, 24, 24), navigable);
		drawArrow(context, leftX + 8, footerY + 8, false, navigable ? TEXT : 0xFF665F55);
		drawArrow(context, rightX + 10, footerY + 8, true, navigable ? TEXT : 0xFF665F55);
		// Shows the page 1-based, or "0 / 0" for an empty list.
		String pageText = entries.isEmpty() ? "0 / 0" : (page + 1) + " / " + entries.size();
		context.centeredText(font, pageText, layout.x() + layout.width() / 2, footerY + 8, TEXT);
		String hint = Component.translatable("screen.galrivan.navigation_hint").getString();
		context.text(font, hint, layout.x() + layout.width() - 14 - font.width(hint), footerY + 8, MUTED, false);
	}

	/**
	 * Produces one state per ingredient position, including empty ones, so each index still
	 * matches its grid cell when the crafting diagram places it.
	 */
	private List<IngredientState> ingredientStates(final RecipeCatalog.View view, final Map<Item, Integer> inventory){
		RecipeCatalog.IngredientResolution resolution = catalog.resolveIngredients(view, inventory);
		List<IngredientState> states = new ArrayList<>();
		// frame advances every 1100 ms. Unresolved positions rotate through their options, offset
		// by index so neighbours differ: at frame 7 with four options, index 0 shows option 3 and
		// index 1 shows option 0.
		long frame = System.currentTimeMillis() / 1100L;
		for(int index = 0; index < view.ingredients().size(); index++){
			List<ItemStack> options = view.ingredients().get(index);
			if(options.isEmpty())states.add(IngredientState.EMPTY);
			else{
				ItemStack selected = resolution.selected().get(index);
				boolean ready = resolution.ready().get(index);
				if(selected.isEmpty())selected = options.get(Math.floorMod(frame + index, options.size()));
				// Stores a copy, so the state never shares the stack held by the view or the
				// resolution.
				states.add(new IngredientState(selected.copy(), ready, false, options.size()));
			}
		}
		return states;
	}

	private enum PlacementState{
		READY,
		MISSING_ITEMS,
		WRONG_SCREEN,
		GRID_TOO_SMALL,
		LOCKED,
		UNSUPPORTED_STATION,
		UNAVAILABLE
	}

	/**
	 * Checks run in order, and the first failure decides the result. Missing items are reported
	 * before the screen type, so a player away from a table still learns what is lacking.
	 */
	private PlacementState placementState(final RecipeCatalog.View view){
		if(minecraft == null || minecraft.player == null || minecraft.level == null || minecraft.gameMode == null)return PlacementState.UNAVAILABLE;
		if(view.station() != RecipeCatalog.Station.CRAFTING)return PlacementState.UNSUPPORTED_STATION;
		RecipeDisplayEntry entry = catalog.displayEntry(view);
		if(entry == null)return PlacementState.UNAVAILABLE;
		StackedItemContents contents = new StackedItemContents();
		// The pool holds the player's inventory plus, when a crafting menu is open, the items
		// already in its grid.
		minecraft.player.getInventory().fillStackedContents(contents);
		AbstractCraftingMenu menu = null;
		if(craftingHost != null && craftingHost.getMenu() instanceof AbstractCraftingMenu candidate){
			menu = candidate;
			// Items already in the crafting grid count as available too.
			menu.fillCraftSlotsStackedContents(contents);
		}
		if(!entry.canCraft(contents))return PlacementState.MISSING_ITEMS;
		if(menu == null)return PlacementState.WRONG_SCREEN;
		// Only the crafting table and player inventory menus are accepted; any other crafting menu
		// counts as the wrong screen.
		if(!(menu instanceof CraftingMenu) && !(menu instanceof InventoryMenu))return PlacementState.WRONG_SCREEN;
		// For example, a 3×3 recipe checked against the inventory's 2×2 grid gives GRID_TOO_SMALL.
		if(view.width() > menu.getGridWidth() || view.height() > menu.getGridHeight())return PlacementState.GRID_TOO_SMALL;
		return PlacementState.READY;
	}

	private Component placementMessage(final PlacementState state){
		return Component.translatable(switch(state){
			case READY -> "screen.galrivan.place_recipe";
			case MISSING_ITEMS -> "screen.galrivan.place_missing";
			case WRONG_SCREEN -> "screen.galrivan.place_open_table";
			case GRID_TOO_SMALL -> "screen.galrivan.place_grid_small";
			case LOCKED -> "screen.galrivan.place_locked";
			case UNSUPPORTED_STATION -> "screen.galrivan.place_station_unsupported";
			case UNAVAILABLE -> "screen.galrivan.place_unavailable";
		});
	}

	/**
	 * Any state other than READY only shows its message in the action bar and keeps the browser
	 * open. READY means placementState has already seen minecraft, its player, level and game
	 * mode, a host menu and a display entry, which the calls below rely on.
	 */
	private void tryPlaceRecipe(final RecipeCatalog.View view){
		PlacementState state = placementState(view);
		if(state != PlacementState.READY){
			if(minecraft != null)minecraft.gui.hud.setOverlayMessage(placementMessage(state), false);
			return;
		}
		RecipeDisplayEntry entry = catalog.displayEntry(view);
		// Sends the place-recipe request for the host's container, then switches straight to the
		// host screen, skipping any nested browsers in between.
		minecraft.gameMode.handlePlaceRecipe(craftingHost.getMenu().containerId, entry.id(), false);
		minecraft.gui.setScreen(craftingHost);
		minecraft.gui.hud.setOverlayMessage(Component.translatable("screen.galrivan.recipe_placed"), false);
	}

	private static boolean requiresCraftingTable(final RecipeCatalog.View view){
		// Only crafting recipes larger than 2 in either dimension qualify; a 2×2 gives false and a
		// 3×1 gives true.
		return view.station() == RecipeCatalog.Station.CRAFTING && (view.width() > 2 || view.height() > 2);
	}

	private double uiDensity(){
		if(minecraft == null)return 1.0;
		double guiScale = Math.max(1.0, minecraft.getWindow().getGuiScale());
		// At GUI scale 2 or below nothing changes. Above it, the panel shrinks to look as if drawn
		// at scale 2: scale 3 gives 0.667 and scale 4 gives 0.5. Scales below 1 are treated as 1.
		return guiScale <= 2.0 ? 1.0 : 2.0 / guiScale;
	}

	/**
	 * Rebuilt on every frame and click from the current size. Its local width and height hide the
	 * Screen fields of the same name.
	 */
	private Layout layout(){
		// Logical canvas size at the current density, rounded down.
		final int guiWidth = (int)Math.floor(width / uiDensity()), guiHeight = (int)Math.floor(height / uiDensity());
		// The panel is clamped to 280..500 by 230..300 and centred: a canvas 640 wide gives 500,
		// and one 300 wide gives 284.
		final int width = Math.min(500, Math.max(280, guiWidth - 16));
		final int height = Math.min(300, Math.max(230, guiHeight - 16));
		final int x = (guiWidth - width) / 2, y = (guiHeight - height) / 2;
		final boolean wide = width >= 430;
		// The body runs from 64 px below the top to 43 px above the bottom but never under 150.
		// Height 300 gives 193, while height 230 would give 123 and is raised to 150.
		final int bodyY = y + 64, bodyBottom = y + height - 43, bodyHeight = Math.max(150, bodyBottom - bodyY);
		final int visualX = x + 12;
		final int availableBody = width - 24;
		// A wide panel splits into a 278 px diagram and the rest for details: at width 500,
		// detailsX is x+300 and detailsWidth is 188. A narrow panel gives the diagram all the
		// width, and the details values go unused.
		final int visualWidth = wide ? 278 : availableBody;
		final int detailsX = visualX + visualWidth + 10;
		final int detailsWidth = x + width - 12 - detailsX;
		return new Layout(x, y, width, height, bodyY, bodyHeight, visualX, visualWidth, detailsX, detailsWidth, wide);
	}

	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick){
		double mouseX = event.x(), mouseY = event.y();
		int button = event.button();
		double scale = uiDensity();
		// Divides by the same density as rendering, so clicks line up with what was drawn.
		mouseX /= scale; mouseY /= scale;
		Layout layout = layout();
		if(inside(mouseX, mouseY, layout.x() + 12, layout.y() + 13, 28, 28)){onClose();return true;}
		final int tabWidth = 82;
		final int usesX = layout.x() + layout.width() - 12 - tabWidth;
		final int recipesX = usesX - tabWidth - 6;
		if(inside(mouseX, mouseY, recipesX, layout.y() + 14, tabWidth, 26)){
			setMode(false);
			return true;
		}
		if(inside(mouseX, mouseY, usesX, layout.y() + 14, tabWidth, 26)){
			setMode(true);
			return true;
		}
		// A right-click on the output slot attempts placement; it is skipped when there is no
		// recipe to show.
		if(button == 1 && !entries.isEmpty()){
			int outputX = layout.visualX() + layout.visualWidth() - 58, outputY = layout.bodyY() + 62;
			if(inside(mouseX, mouseY, outputX, outputY, 46, 46)){
				tryPlaceRecipe(entries.get(page));
				return true;
			}
		}
		int footerY = layout.y() + layout.height() - 36;
		if(entries.size() > 1 && inside(mouseX, mouseY, layout.x() + layout.width() / 2 - 58, footerY, 24, 24)){changePage(-1);return true;}
		if(entries.size() > 1 && inside(mouseX, mouseY, layout.x() + layout.width() / 2 + 34, footerY, 24, 24)){changePage(1);return true;}
		// Button 1 opens the hovered ingredient's recipes and button index 3 its uses; a left
		// click there falls through to the default handling.
		if((button == 1 || button == 3) && !hoveredNavigableStack.isEmpty()){
			openItem(hoveredNavigableStack, button == 3);
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	/**
	 * Also sets the full tooltip list, which extractRenderState prefers, so the two inspect hint
	 * lines show under the item's own tooltip.
	 */
	private void markNavigable(final ItemStack stack){
		hoveredStack = stack;
		hoveredNavigableStack = stack;
		hoveredTooltip = new ArrayList<>(Screen.getTooltipFromItem(this.minecraft, stack));
		hoveredTooltip.add(Component.translatable("screen.galrivan.inspect_recipes").withStyle(ChatFormatting.GRAY));
		hoveredTooltip.add(Component.translatable("screen.galrivan.inspect_uses").withStyle(ChatFormatting.DARK_GRAY));
	}

	private void openItem(final ItemStack stack, final boolean uses){
		if(minecraft == null || stack.isEmpty())return;
		// The new browser has this one as its parent, so closing it comes back here.
		minecraft.gui.setScreen(new RecipeBrowserScreen(this, stack, catalog, uses));
	}

	@Override
	public boolean mouseScrolled(final double mouseX, final double mouseY, final double horizontalScroll, final double verticalScroll){
		// Scrolling down (a negative value) moves forward. Scroll events are always reported as
		// handled, even with nothing to page.
		if(entries.size() > 1)changePage(verticalScroll < 0.0 ? 1 : -1);
		return true;
	}

	@Override
	public boolean keyPressed(final KeyEvent event){
		final int key = event.key();
		// P goes to the previous page and O to the next, only when there is more than one entry.
		if(key == GLFW.GLFW_KEY_P && entries.size() > 1){changePage(-1);return true;}
		if(key == GLFW.GLFW_KEY_O && entries.size() > 1){changePage(1);return true;}
		// R and U switch to the recipes and uses tabs.
		if(key == GLFW.GLFW_KEY_R){setMode(false);return true;}
		if(key == GLFW.GLFW_KEY_U){setMode(true);return true;}
		return super.keyPressed(event);
	}

	private void changePage(final int amount){
		// Wraps at both ends: with 5 entries, page 0 minus 1 gives 4, and page 4 plus 1 gives 0.
		// floorMod throws on a zero divisor, so every caller first checks that there is more than
		// one entry.
		page = Math.floorMod(page + amount, entries.size());
	}

	@Override
	public void onClose(){
		// The parent is either the previous browser or the screen that first opened the chain.
		if(minecraft != null)minecraft.gui.setScreen(parent);
	}

	private void drawSlot(final GuiGraphicsExtractor context, final int x, final int y, final boolean ready, final boolean missing, final boolean hovered){
		int fill = hovered ? 0x70574E40 : 0x50302C26;
		// A ready border wins over a missing one; with neither flag set the border is neutral.
		int border = ready ? 0xAA79C887 : missing ? 0xAAE07868 : 0x55685F52;
		rounded(context, x, y, 26, 26, 4, fill);
		softRoundedBorder(context, x, y, 26, 26, 4, border);
	}

	private void drawProcessArrow(final GuiGraphicsExtractor context, final int x, final int y, final RecipeCatalog.Station station, final int cookTime){
		// Recipes with a cook time get a warmer orange arrow instead of the accent colour.
		int fill = cookTime > 0 ? 0xFFC98C4B : ACCENT;
		int border = cookTime > 0 ? 0xFF70401F : 0xFF6F5425;
		// The dark outline shapes go first, the fill is drawn one pixel inside them on top, and
		// then a light highlight line along the shaft.
		context.fill(x, y - 3, x + 18, y + 4, border);
		context.fill(x + 15, y - 7, x + 20, y + 8, border);
		context.fill(x + 19, y - 5, x + 24, y + 6, border);
		context.fill(x + 23, y - 3, x + 28, y + 4, border);
		context.fill(x + 1, y - 2, x + 18, y + 3, fill);
		context.fill(x + 16, y - 5, x + 20, y + 6, fill);
		context.fill(x + 20, y - 3, x + 24, y + 4, fill);
		context.fill(x + 24, y - 1, x + 27, y + 2, fill);
		context.fill(x + 2, y - 2, x + 16, y - 1, 0xFFFFE5A6);
		// Heated stations also get a small flame under the arrow.
		if(station == RecipeCatalog.Station.FURNACE || station == RecipeCatalog.Station.BLAST_FURNACE || station == RecipeCatalog.Station.SMOKER){
			context.fill(x + 8, y + 9, x + 11, y + 14, 0xFFE07842);
			context.fill(x + 5, y + 11, x + 14, y + 17, 0xFFE2A04E);
		}
	}

	private static void drawButton(final GuiGraphicsExtractor context, final int x, final int y, final int width, final int height, final boolean active, final boolean hovered, final boolean enabled){
		context.fill(x + 2, y + 2, x + width, y + height, 0x30000000);
		// Disabled wins over active, which wins over hovered.
		int fill = !enabled ? 0x18211F1C : active ? 0x695D4829 : hovered ? 0x554C453A : 0x35312D27;
		int border = !enabled ? 0x30463F37 : active ? 0xCCE2C078 : hovered ? 0x997F7463 : 0x535F574C;
		rounded(context, x, y, width, height, 5, fill);
		softRoundedBorder(context, x, y, width, height, 5, border);
	}

	private static void drawScaledItem(final GuiGraphicsExtractor context, final ItemStack stack, final int x, final int y, final float scale){
		// The push and pop keep the translate and scale local to this one item.
		context.pose().pushMatrix();
		context.pose().translate(x, y);
		context.pose().scale(scale, scale);
		context.item(stack, 0, 0);
		context.pose().popMatrix();
	}

	private void drawStackCount(final GuiGraphicsExtractor context, final ItemStack stack, final int rightX, final int y){
		if(stack.getCount() <= 1)return;
		String count = Integer.toString(stack.getCount());
		context.text(font, count, rightX - font.width(count), y, TEXT);
	}

	private void drawScaledText(final GuiGraphicsExtractor context, final String text, final int x, final int y, final float scale, final int color){
		context.pose().pushMatrix();
		context.pose().translate(x, y);
		context.pose().scale(scale, scale);
		context.text(font, text, 0, 0, color, false);
		context.pose().popMatrix();
	}

	private String trim(final String text, final int maxWidth){
		// Text that fits, or a limit of 6 px or less, is returned unchanged. Otherwise the text is
		// cut so that it and the ellipsis fit, leaving at least 1 px for the text.
		if(maxWidth <= 6 || font.width(text) <= maxWidth)return text;
		String suffix = "…";
		return font.plainSubstrByWidth(text, Math.max(1, maxWidth - font.width(suffix))) + suffix;
	}

	private static String formatSeconds(final int ticks){
		// 20 ticks make a second: 200 gives "10" and 150 gives "7.5". Locale.ROOT always uses a
		// period as the decimal mark.
		return ticks % 20 == 0 ? Integer.toString(ticks / 20) : String.format(Locale.ROOT, "%.1f", ticks / 20.0f);
	}

	private static String formatExperience(final float experience){
		// Whole values print without decimals (1.0 gives "1"); others get one decimal place (0.7
		// gives "0.7").
		return experience == (int)experience ? Integer.toString((int)experience) : String.format(Locale.ROOT, "%.1f", experience);
	}

	private static void drawArrow(final GuiGraphicsExtractor context, final int x, final int y, final boolean right, final int color){
		// Draws a 7-row chevron of 2 px strokes, each shifted by |3−row|. A right-pointing arrow
		// has its tip at x+3 on row 3, and a left-pointing one at x.
		for(int row = 0; row < 7; row++){
			int distance = Math.abs(3 - row);
			int startX = right ? x + (3 - distance) : x + distance;
			context.fill(startX, y + row, startX + 2, y + row + 1, color);
		}
	}

	/**
	 * Two overlapping rectangles form a cross. Each row of the top and bottom bands is then inset
	 * along a circle: with radius 10, row 0 is inset 10 and row 5 is inset ceil(10−√75) = 2.
	 */
	private static void rounded(final GuiGraphicsExtractor context, final int x, final int y, final int width, final int height, final int radius, final int color){
		context.fill(x + radius, y, x + width - radius, y + height, color);
		context.fill(x, y + radius, x + width, y + height - radius, color);
		for(int row = 0; row < radius; row++){
			int inset = (int)Math.ceil(radius - Math.sqrt(radius * radius - (radius - row) * (radius - row)));
			context.fill(x + inset, y + row, x + width - inset, y + row + 1, color);
			context.fill(x + inset, y + height - row - 1, x + width - inset, y + height - row, color);
		}
	}

	/**
	 * Straight edges stop one radius short of each corner, and a single pixel set two in from each
	 * corner hints at the curve.
	 */
	private static void softRoundedBorder(final GuiGraphicsExtractor context, final int x, final int y, final int width, final int height, final int radius, final int color){
		context.fill(x + radius, y, x + width - radius, y + 1, color);
		context.fill(x + radius, y + height - 1, x + width - radius, y + height, color);
		context.fill(x, y + radius, x + 1, y + height - radius, color);
		context.fill(x + width - 1, y + radius, x + width, y + height - radius, color);
		context.fill(x + 2, y + 2, x + 3, y + 3, color);
		context.fill(x + width - 3, y + 2, x + width - 2, y + 3, color);
		context.fill(x + 2, y + height - 3, x + 3, y + height - 2, color);
		context.fill(x + width - 3, y + height - 3, x + width - 2, y + height - 2, color);
	}

	private static boolean inside(final double mouseX, final double mouseY, final int x, final int y, final int width, final int height){
		// Half-open bounds exclude the right and bottom edges, so adjacent rectangles never both
		// match one point.
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	/**
	 * options is the number of items accepted at that position and drives the "+" badge.
	 */
	private record IngredientState(ItemStack stack, boolean ready, boolean empty, int options){
		/**
		 * Marked ready so blank grid cells never count as missing.
		 */
		private static final IngredientState EMPTY = new IngredientState(ItemStack.EMPTY, true, true, 0);
	}

	/**
	 * panelHeight holds the body height computed in layout().
	 */
	private record Layout(int x, int y, int width, int height, int bodyY, int panelHeight, int visualX, int visualWidth, int detailsX, int detailsWidth, boolean wide){}
}
