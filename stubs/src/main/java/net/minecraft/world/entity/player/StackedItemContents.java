// Stand-in for Minecraft 26.x: counts items for the recipe book's "can craft" check.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class StackedItemContents {
    private final Map<Item, Integer> counts = new HashMap<>();

    public void accountStack(ItemStack stack) {
        if (!stack.isEmpty()) counts.merge(stack.getItem(), stack.getCount(), Integer::sum);
    }

    /** Whether each ingredient gets one counted item of its own among its options (a matching, not first-fit). */
    public boolean canCraft(List<Ingredient> ingredients) {
        List<List<Item>> options = ingredients.stream().map(Ingredient::standinItems).toList();
        Item[] match = new Item[options.size()];
        Map<Item, Integer> used = new HashMap<>();
        for (int slot = 0; slot < options.size(); slot++) {
            if (!assign(slot, options, match, used, new HashSet<>())) return false;
        }
        return true;
    }

    private boolean assign(int slot, List<List<Item>> options, Item[] match, Map<Item, Integer> used, Set<Item> seen) {
        for (Item item : options.get(slot)) {
            if (!seen.add(item)) continue;
            if (used.getOrDefault(item, 0) < counts.getOrDefault(item, 0)) {
                used.merge(item, 1, Integer::sum);
                match[slot] = item;
                return true;
            }
            for (int other = 0; other < match.length; other++) {
                if (other != slot && match[other] == item && assign(other, options, match, used, seen)) {
                    match[slot] = item;
                    return true;
                }
            }
        }
        return false;
    }
}
