/*
 * Holds one immutable recipe summary whose stacks are copied on construction. Ingredient and fuel
 * stacks are normalised to a count of 1, while result and station keep their counts. It can check
 * how many ingredient slots an item count map fails to cover, and it can flatten every slot's
 * options into one list.
 */
package dev.galrivan.client.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record RecipeSummary(String id, RecipeKind kind, List<List<ItemStack>> ingredients,
                            int gridWidth, int gridHeight, ItemStack result, ItemStack station,
                            List<ItemStack> fuel, int duration, float experience) {
    public RecipeSummary {
        ingredients = copyOptions(ingredients);
        result = result.copy();
        station = station.copy();
        fuel = copyStacks(fuel);
    }

    public int missingIngredientSlots(Map<Item, Integer> availabilityByItem) {
        // Works on a copy, so the caller's map is never modified.
        Map<Item, Integer> remaining = new LinkedHashMap<>(availabilityByItem);
        int missing = 0;
        for (List<ItemStack> slot : this.ingredients) {
            if (slot.isEmpty()) continue; // empty crafting grid cells are not requirements
            Item match = null;
            for (ItemStack option : slot) {
                // Each slot greedily takes the first option still in stock and uses up one of it.
                // For example, two slots that both accept one item, with a count of 1, leave the
                // second slot missing, so the result is 1.
                if (remaining.getOrDefault(option.getItem(), 0) > 0) { match = option.getItem(); break; }
            }
            if (match == null) missing++;
            else remaining.computeIfPresent(match, (item, count) -> count - 1);
        }
        return missing;
    }

    public List<ItemStack> ingredientOptions() {
        List<ItemStack> options = new ArrayList<>();
        // Options are concatenated in slot order, and duplicates across slots are kept.
        for (List<ItemStack> slot : this.ingredients) options.addAll(copyStacks(slot));
        return List.copyOf(options);
    }

    private static List<List<ItemStack>> copyOptions(List<List<ItemStack>> options) {
        List<List<ItemStack>> copied = new ArrayList<>(options.size());
        for (List<ItemStack> option : options) copied.add(copyStacks(option));
        return List.copyOf(copied);
    }

    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        return stacks.stream().map(stack -> stack.copyWithCount(1)).toList();
    }
}
