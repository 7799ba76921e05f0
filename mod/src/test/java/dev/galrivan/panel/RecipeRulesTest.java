/*
 * Tests RecipeSummary and RecipeIndex on a client from Play.inWorld, with no mod loaded.
 * missingIngredientSlots counts unmet slots against a map of item amounts. RecipeIndex.refresh
 * builds the index from the player's recipe book, statusFor rates an item, and refreshAvailability
 * recounts the items available, from the inventory and an optional open crafting screen, and
 * reports whether anything changed.
 */
package dev.galrivan.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galrivan.client.data.RecipeIndex;
import dev.galrivan.client.data.RecipeKind;
import dev.galrivan.client.data.RecipeSummary;
import dev.galrivan.client.model.CraftStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import org.junit.jupiter.api.Test;

/** RecipeSummary.missingIngredientSlots and RecipeIndex's statuses from the recipe book and the available items. */
class RecipeRulesTest {
    private static Item item(String id) {
        return Play.stack(id, 1).getItem();
    }

    private static CraftStatus status(RecipeIndex index, String id) {
        return index.statusFor(Play.stack(id, 1));
    }

    @Test
    void missingSlotsCountEachUnmetSlotOnceAndSkipEmptyCells() throws Exception {
        // Called for its installing of the world's items, so the stacks below resolve; the
        // returned client is not used.
        Play.inWorld();
        ItemStack oak = Play.stack("oak_planks", 1), birch = Play.stack("birch_planks", 1);
        // The recipe has four cells: oak only, an empty cell, oak or birch, and a stick.
        RecipeSummary recipe = new RecipeSummary("test:r", RecipeKind.CRAFTING, List.of(List.of(oak), List.of(), List.of(oak, birch),
                List.of(Play.stack("stick", 1))), 2, 2, Play.stack("chest", 1), ItemStack.EMPTY, List.of(), 0, 0F);
        Map<Item, Integer> available = new HashMap<>(Map.of(item("oak_planks"), 1, item("birch_planks"), 1));
        // Oak goes to the first cell and birch to the either-plank cell, so only the stick is
        // unmet.
        assertEquals(1, recipe.missingIngredientSlots(available), "oak used up: birch fills the #planks slot; no stick");
        // The map passed in keeps its counts afterwards.
        assertEquals(Map.of(item("oak_planks"), 1, item("birch_planks"), 1), available, "the caller's counts stay");
        // A single plank fills one of the two plank cells; the other cell and the stick stay
        // unmet.
        assertEquals(2, recipe.missingIngredientSlots(Map.of(item("oak_planks"), 1)), "one plank fills one slot");
        // Two oak fill both plank cells, and a stick count of zero is as good as none.
        assertEquals(1, recipe.missingIngredientSlots(Map.of(item("oak_planks"), 2, item("stick"), 0)));
        // The result is three unmet, not four, because the empty cell asks for nothing.
        assertEquals(3, recipe.missingIngredientSlots(Map.of()), "the empty cell is no requirement");
    }

    @Test
    void statusesFromTheUnlockedRecipesAndTheInventory() throws Exception {
        Minecraft client = Play.inWorld();
        RecipeIndex index = new RecipeIndex();
        // A null screen means only the inventory counts.
        index.refresh(client, null);
        assertEquals(18, index.recipeCount(), "19 unlocked displays, tinkerbox:pressing unsupported");
        assertEquals(CraftStatus.READY, status(index, "oak_planks"));
        // The table needs four planks, and the inventory holds three.
        assertEquals(CraftStatus.MISSING_ONE, status(index, "crafting_table"), "3 of 4 planks");
        assertEquals(CraftStatus.BLOCKED, status(index, "chest"));
        assertEquals(CraftStatus.NO_RECIPE, status(index, "oak_log"));
        assertEquals(CraftStatus.NO_RECIPE, status(index, "spyglass"), "locked");
        assertEquals(10, index.readyItemCount());
        assertEquals(2, index.recipesFor(Play.stack("iron_ingot", 1)).size());
        // The either-plank cells make oak planks a use of all three recipes, listed in this order.
        assertEquals(Play.mc("stick", "crafting_table", "chest"), index.usesFor(Play.stack("oak_planks", 1)).stream()
                .map(recipe -> BuiltInRegistries.ITEM.getKey(recipe.result().getItem()).toString()).toList(), "#planks counts");

        // Recounting an unchanged inventory reports false; once a birch log is added it reports
        // true, and birch planks become ready.
        assertFalse(index.refreshAvailability(client, null), "nothing changed");
        client.player.getInventory().add(Play.stack("birch_log", 1));
        assertTrue(index.refreshAvailability(client, null));
        assertEquals(CraftStatus.READY, status(index, "birch_planks"));

        // The anonymous subclass's initializer puts a plank in the grid's first slot. Passing the
        // screen adds it to the count, which makes four planks.
        CraftingMenu menu = new CraftingMenu(1, client.player.getInventory()) {{ craftSlots.setItem(0, Play.stack("oak_planks", 1)); }};
        assertTrue(index.refreshAvailability(client, new CraftingScreen(menu, client.player.getInventory(), Component.literal("t"))));
        assertEquals(CraftStatus.READY, status(index, "crafting_table"), "the plank in the open grid counts");
        // Recounting without the screen drops the grid's plank again.
        index.refreshAvailability(client, null);
        assertEquals(CraftStatus.MISSING_ONE, status(index, "crafting_table"));
    }

    @Test
    void theBestRecipeDecidesAndARepeatedDisplayCountsOnce() throws Exception {
        Minecraft client = Play.inWorld();
        SlotDisplay diamond = new SlotDisplay.ItemSlotDisplay(item("diamond")), torch = new SlotDisplay.ItemSlotDisplay(item("torch"));
        // Torch gets two recipes: the one named blocked, taking three diamonds, and the one named
        // ready, taking one coal. The book lists the ready one twice.
        RecipeDisplayEntry blocked = new RecipeDisplayEntry(new RecipeDisplayId(1), new ShapelessCraftingRecipeDisplay(
                List.of(diamond, diamond, diamond), torch, SlotDisplay.Empty.INSTANCE), Optional.empty());
        RecipeDisplayEntry ready = new RecipeDisplayEntry(new RecipeDisplayId(2), new ShapelessCraftingRecipeDisplay(
                List.of(new SlotDisplay.ItemSlotDisplay(item("coal"))), torch, SlotDisplay.Empty.INSTANCE), Optional.empty());
        client.player = new LocalPlayer(client.level, client.player.getInventory(), new ClientRecipeBook(List.of(blocked, ready, ready)));
        RecipeIndex index = new RecipeIndex();
        index.refresh(client, null);
        // The repeated display counts once, and the ready recipe decides the torch's status even
        // though the blocked one comes first.
        assertEquals(2, index.recipeCount());
        assertEquals(CraftStatus.READY, status(index, "torch"));
    }
}
