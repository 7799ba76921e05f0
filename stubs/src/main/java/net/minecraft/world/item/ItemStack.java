// Stand-in for Minecraft 26.x: an item with a count and components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    /**
     * Only components set on this stack are held, so has and get miss the item's default
     * components, which Minecraft's stacks report.
     */
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int amount) { count += amount; }
    public void shrink(int amount) { count -= amount; }
    /**
     * Reads the item's default size and ignores any max stack size component, unlike Minecraft.
     */
    public int getMaxStackSize() { return item.getDefaultMaxStackSize(); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) copy.setCount(count);
        return copy;
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName();
    }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.getTagOrEmpty(tag).contains(getItem()); }
    public Stream<TagKey<Item>> getTags() { return BuiltInRegistries.ITEM.standinTagsOf(getItem()); }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) { return (T) components.put(type, value); }
    public DataComponentPatch getComponentsPatch() { return new DataComponentPatch(components); }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }
    public boolean isDamaged() { return getDamageValue() > 0; }
    /** No enchantments in the stand-in. */
    public boolean isEnchanted() { return false; }
    /**
     * Always empty, unlike Minecraft, where some items, such as bundles, give one.
     */
    public Optional<TooltipComponent> getTooltipImage() { return Optional.empty(); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
