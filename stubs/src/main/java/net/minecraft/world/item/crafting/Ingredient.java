// Stand-in for Minecraft 26.x: one ingredient slot of a recipe (its options as a SlotDisplay).
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public final class Ingredient {
    private final SlotDisplay display;

    public Ingredient(SlotDisplay display) { this.display = display; }

    public SlotDisplay display() { return display; }

    /** The items this ingredient accepts. */
    public List<Item> standinItems() {
        return display.resolveForStacks(null).stream().map(ItemStack::getItem).distinct().toList();
    }
}
