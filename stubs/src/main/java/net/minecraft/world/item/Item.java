// Stand-in for Minecraft 26.x: an item type (name and stack size come from the world file).
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Item {
    private final Identifier standinId;
    private Component name;
    private int maxStackSize = 64;

    /**
     * The name comes from the id path (crafting_table gives Crafting Table), not Minecraft's
     * translation keys.
     */
    public Item(Identifier id) {
        standinId = id;
        name = Component.literal(Arrays.stream(id.getPath().split("_"))
                .map(word -> word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" ")));
    }

    public static int getId(Item item) { return BuiltInRegistries.ITEM.getId(item); }

    public Component getName() { return name; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    /** Sets what the world file says of this item. */
    public void standinDefine(Component name, int maxStackSize) {
        if (name != null) this.name = name;
        if (maxStackSize > 0) this.maxStackSize = maxStackSize;
    }

    @Override public String toString() { return standinId.toString(); }
}
