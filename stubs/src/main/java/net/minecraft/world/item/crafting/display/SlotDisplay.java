// Stand-in for Minecraft 26.x: what a recipe slot shows: nothing, an item, a stack or a tag's items.
package net.minecraft.world.item.crafting.display;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface SlotDisplay {
    List<ItemStack> resolveForStacks(ContextMap context);

    default ItemStack resolveForFirstStack(ContextMap context) {
        List<ItemStack> stacks = resolveForStacks(context);
        return stacks.isEmpty() ? ItemStack.EMPTY : stacks.getFirst();
    }

    record Empty() implements SlotDisplay {
        public static final Empty INSTANCE = new Empty();

        @Override public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(); }
    }

    record ItemSlotDisplay(Item item) implements SlotDisplay {
        @Override public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(new ItemStack(item)); }
    }

    record ItemStackSlotDisplay(ItemStack stack) implements SlotDisplay {
        @Override public List<ItemStack> resolveForStacks(ContextMap context) { return List.of(stack.copy()); }
    }

    record TagSlotDisplay(TagKey<Item> tag) implements SlotDisplay {
        /**
         * Ignores the context and reads the global item registry, unlike Minecraft, which resolves
         * the tag through the context's registries and gives nothing without them.
         */
        @Override public List<ItemStack> resolveForStacks(ContextMap context) {
            return BuiltInRegistries.ITEM.getTagOrEmpty(tag).stream().map(ItemStack::new).toList();
        }
    }
}
