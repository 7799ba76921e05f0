/*
 * Indexes the player's known recipe displays into immutable summaries, keyed both by result item
 * and by ingredient item. It also keeps a craftability status per result, computed against a count
 * of the items at hand. refresh rebuilds everything and then calls refreshAvailability.
 * refreshAvailability can be called alone whenever the inventory may have changed. Its snapshot
 * comes from the open container menu when there is one, and otherwise from the player inventory.
 * observedRecipeCount deduplicates display ids the same way refresh does, so callers can compare
 * the two counts.
 */
package dev.galrivan.client.data;

import dev.galrivan.client.GalriVanCore;
import dev.galrivan.client.model.CraftStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.item.crafting.display.SmithingRecipeDisplay;
import net.minecraft.world.item.crafting.display.StonecutterRecipeDisplay;

public final class RecipeIndex {
    /**
     * Every list here holds at least one recipe, so each key always receives a status in
     * refreshStatuses.
     */
    private final Map<Item, List<RecipeSummary>> recipesByOutput = new HashMap<>();
    private final Map<Item, List<RecipeSummary>> recipesByIngredient = new HashMap<>();
    private final Map<Item, CraftStatus> statusByOutput = new HashMap<>();
    /**
     * Stays null until a refresh runs with a level and player, and refreshAvailability treats null
     * as "nothing indexed".
     */
    private ContextMap context;
    /**
     * Always an immutable map, from Map.of or Map.copyOf, so an equals check detects any change in
     * counts.
     */
    private Map<Item, Integer> inventory = Map.of();
    private int recipeCount;

    public void refresh(Minecraft client, Screen localScreen) {
        this.recipesByOutput.clear();
        this.recipesByIngredient.clear();
        this.statusByOutput.clear();
        this.recipeCount = 0;

        if (client.level == null || client.player == null) {
            this.context = null;
            this.inventory = Map.of();
            return;
        }

        this.context = SlotDisplayContext.fromLevel(client.level);
        // One display id can appear in several collections, and this set keeps each display to a
        // single index entry.
        Set<RecipeDisplayId> seen = new HashSet<>();
        for (RecipeCollection collection : client.player.getRecipeBook().getCollections()) {
            for (RecipeDisplayEntry entry : collection.getRecipes()) {
                if (!seen.add(entry.id())) continue;
                try {
                    index(fromDisplay(entry, this.context));
                } catch (RuntimeException exception) {
                    GalriVanCore.LOGGER.debug("Skipping unsupported recipe display {}", entry.id(), exception);
                }
            }
        }
        // The statuses were just cleared, so this call always recomputes them rather than
        // returning early.
        refreshAvailability(client, localScreen);
    }

    private void index(RecipeSummary recipe) {
        // A recipe with an empty result is neither counted nor indexed.
        if (recipe.result().isEmpty()) return;
        this.recipeCount++;
        this.recipesByOutput.computeIfAbsent(recipe.result().getItem(), ignored -> new ArrayList<>()).add(recipe);
        // Using a set means a recipe is listed only once under an item, even if that item fills
        // several slots or options.
        Set<Item> usedItems = new LinkedHashSet<>();
        for (List<ItemStack> options : recipe.ingredients()) {
            for (ItemStack option : options) if (!option.isEmpty()) usedItems.add(option.getItem());
        }
        for (Item item : usedItems) this.recipesByIngredient.computeIfAbsent(item, ignored -> new ArrayList<>()).add(recipe);
    }

    private static RecipeSummary fromDisplay(RecipeDisplayEntry entry, ContextMap ctx) {
        RecipeDisplay display = entry.display();
        RecipeKind kind;
        List<SlotDisplay> displays;
        int width;
        int height;
        SlotDisplay fuel = SlotDisplay.Empty.INSTANCE;
        int duration = 0;
        float experience = 0.0F;

        if (display instanceof ShapedCraftingRecipeDisplay shaped) {
            kind = RecipeKind.CRAFTING; displays = shaped.ingredients(); width = shaped.width(); height = shaped.height();
        } else if (display instanceof ShapelessCraftingRecipeDisplay shapeless) {
            // Shapeless recipes are laid out three wide. For example, 4 ingredients give (4+2)/3 =
            // 2 rows, and 0 ingredients still give 1 row.
            kind = RecipeKind.CRAFTING; displays = shapeless.ingredients(); width = 3; height = Math.max(1, (displays.size() + 2) / 3);
        } else if (display instanceof FurnaceRecipeDisplay furnace) {
            kind = RecipeKind.FURNACE; displays = List.of(furnace.ingredient()); width = 1; height = 1;
            fuel = furnace.fuel(); duration = furnace.duration(); experience = furnace.experience();
        } else if (display instanceof StonecutterRecipeDisplay stonecutter) {
            kind = RecipeKind.STONECUTTING; displays = List.of(stonecutter.input()); width = 1; height = 1;
        } else if (display instanceof SmithingRecipeDisplay smithing) {
            // Smithing slots keep the order template, base, addition in a single 3x1 row.
            kind = RecipeKind.SMITHING; displays = List.of(smithing.template(), smithing.base(), smithing.addition()); width = 3; height = 1;
        } else {
            throw new IllegalArgumentException("Unsupported recipe display: " + display.getClass().getName());
        }
        // The result and station resolve to their first stack only, while each ingredient slot
        // keeps every candidate stack.
        return new RecipeSummary(entry.id().toString(), kind,
                displays.stream().map(slot -> resolve(slot, ctx)).toList(), width, height,
                display.result().resolveForFirstStack(ctx), display.craftingStation().resolveForFirstStack(ctx),
                resolve(fuel, ctx), duration, experience);
    }

    private static List<ItemStack> resolve(SlotDisplay display, ContextMap ctx) {
        // Counts are normalised to 1, because each slot needs one item regardless of the stack
        // size shown.
        return display.resolveForStacks(ctx).stream().map(stack -> stack.copyWithCount(1)).toList();
    }

    /**
     * Returns true only when the stored inventory or statuses actually changed. With no player or
     * context, both are cleared and true is returned only if either held anything.
     */
    public boolean refreshAvailability(Minecraft client, Screen localScreen) {
        if (client.player == null || this.context == null) {
            boolean changed = !this.inventory.isEmpty() || !this.statusByOutput.isEmpty();
            this.inventory = Map.of(); this.statusByOutput.clear(); return changed;
        }
        Map<Item, Integer> newInventory = countItems(snapshotAvailableStacks(client, localScreen));
        if (newInventory.equals(this.inventory) && !this.statusByOutput.isEmpty()) return false;
        this.inventory = newInventory;
        refreshStatuses();
        return true;
    }

    private void refreshStatuses() {
        this.statusByOutput.clear();
        for (Map.Entry<Item, List<RecipeSummary>> entry : this.recipesByOutput.entrySet()) {
            // A result takes its best recipe. For example, recipes missing 2 and 1 slots give a
            // minimum of 1, which is MISSING_ONE.
            int bestMissing = entry.getValue().stream().mapToInt(recipe -> recipe.missingIngredientSlots(this.inventory)).min().orElse(Integer.MAX_VALUE);
            this.statusByOutput.put(entry.getKey(), bestMissing == 0 ? CraftStatus.READY : bestMissing == 1 ? CraftStatus.MISSING_ONE : CraftStatus.BLOCKED);
        }
    }


    private static List<ItemStack> snapshotAvailableStacks(Minecraft client, Screen localScreen) {
        List<ItemStack> stacks = new ArrayList<>();
        // A non-creative container menu is read in full, covering every slot the menu exposes.
        // Otherwise every slot of the player inventory is read.
        if (localScreen instanceof AbstractContainerScreen<?> screen && !(localScreen instanceof CreativeModeInventoryScreen)) {
            for (Slot slot : screen.getMenu().slots) if (slot.hasItem()) stacks.add(slot.getItem().copy());
        } else {
            Inventory inventory = client.player.getInventory();
            for (int index = 0; index < inventory.getContainerSize(); index++) {
                ItemStack stack = inventory.getItem(index);
                if (!stack.isEmpty()) stacks.add(stack.copy());
            }
        }
        return stacks;
    }

    private static Map<Item, Integer> countItems(List<ItemStack> stacks) {
        Map<Item, Integer> counts = new HashMap<>();
        for (ItemStack stack : stacks) if (!stack.isEmpty()) counts.merge(stack.getItem(), stack.getCount(), Integer::sum);
        // Stack counts are summed per item; for example, two stacks of 32 and 16 of one item give
        // 48.
        return Map.copyOf(counts);
    }

    // Counts the distinct recipe displays currently known to the recipe book.
    public int observedRecipeCount(Minecraft client) {
        if (client.player == null) return 0;
        Set<RecipeDisplayId> seen = new HashSet<>();
        for (RecipeCollection collection : client.player.getRecipeBook().getCollections()) {
            for (RecipeDisplayEntry entry : collection.getRecipes()) seen.add(entry.id());
        }
        return seen.size();
    }

    public List<RecipeSummary> recipesFor(ItemStack stack) { return this.recipesByOutput.getOrDefault(stack.getItem(), List.of()); }
    public List<RecipeSummary> usesFor(ItemStack stack) { return this.recipesByIngredient.getOrDefault(stack.getItem(), List.of()); }
    /**
     * Items with no indexed recipe report NO_RECIPE.
     */
    public CraftStatus statusFor(ItemStack stack) { return this.statusByOutput.getOrDefault(stack.getItem(), CraftStatus.NO_RECIPE); }
    public Map<Item, Integer> inventory() { return this.inventory; }
    public int recipeCount() { return this.recipeCount; }
    /**
     * This counts result items, not recipes, so an item with several ready recipes counts once.
     */
    public long readyItemCount() { return this.statusByOutput.values().stream().filter(status -> status == CraftStatus.READY).count(); }
}
