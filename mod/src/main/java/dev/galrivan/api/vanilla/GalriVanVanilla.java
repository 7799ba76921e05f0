/*
 * Supplies the item content type and the process family ids for the base game's crafting stations,
 * each id built with the public API helper. The item type copies stacks with ItemStack.copy. It
 * fingerprints a stack by its registry key plus the string form of its component patch. As a
 * result, two stacks with the same item and components give equal fingerprints whatever their
 * counts.
 */
package dev.galrivan.api.vanilla;

import dev.galrivan.api.GalriVanApi;
import dev.galrivan.api.content.ContentType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Vanilla expressed strictly through the public API. */
public final class GalriVanVanilla {
    public static final ContentType<ItemStack> ITEM = new ItemStackType();
    public static final Identifier CRAFTING = GalriVanApi.id("process/crafting");
    public static final Identifier SMELTING = GalriVanApi.id("process/smelting");
    public static final Identifier BLASTING = GalriVanApi.id("process/blasting");
    public static final Identifier SMOKING = GalriVanApi.id("process/smoking");
    public static final Identifier CAMPFIRE = GalriVanApi.id("process/campfire");
    public static final Identifier STONECUTTING = GalriVanApi.id("process/stonecutting");
    public static final Identifier SMITHING = GalriVanApi.id("process/smithing");

    /**
     * Holds only constants, so no instances are made.
     */
    private GalriVanVanilla() {}

    private static final class ItemStackType implements ContentType<ItemStack> {
        @Override
        public Identifier id() {
            return GalriVanApi.id("content/item");
        }

        @Override
        public Class<ItemStack> valueClass() {
            return ItemStack.class;
        }

        @Override
        public ItemStack copy(ItemStack value) {
            return value.copy();
        }

        @Override
        public Object fingerprint(ItemStack value) {
            Identifier itemId = BuiltInRegistries.ITEM.getKey(value.getItem());
            return new ItemFingerprint(itemId, value.getComponentsPatch().toString());
        }
    }

    /**
     * Record equality compares both fields, so fingerprints can serve as hash keys when stacks are
     * grouped.
     */
    private record ItemFingerprint(Identifier itemId, String components) {
    }
}
