// Stand-in for Minecraft 26.x: the player's 36 inventory slots (hotbar 0-8, then the main 27).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));

    public List<ItemStack> getNonEquipmentItems() { return items; }
    @Override public int getContainerSize() { return items.size(); }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    /** Adds to matching stacks first, then to empty slots; false if some did not fit. */
    public boolean add(ItemStack stack) {
        // Stacks merge in slot order here, whereas Minecraft tries the selected slot first and
        // sends damaged stacks straight to a free slot.
        for (ItemStack held : items) {
            if (stack.isEmpty() || held.isEmpty() || !held.is(stack.getItem())
                    || !held.getComponentsPatch().equals(stack.getComponentsPatch())) continue;
            int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
            held.grow(moved);
            stack.shrink(moved);
        }
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            if (!items.get(slot).isEmpty()) continue;
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(slot, stack.copyWithCount(moved));
            stack.shrink(moved);
        }
        return stack.isEmpty();
    }

    public void clearContent() { Collections.fill(items, ItemStack.EMPTY); }

    /**
     * Minecraft skips damaged, enchanted or renamed stacks here.
     */
    public void fillStackedContents(StackedItemContents contents) { items.forEach(contents::accountStack); }
}
