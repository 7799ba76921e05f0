/*
 * Builds one catalog entry for each registered item with a non-empty default stack, in registry
 * iteration order. refresh replaces the whole list with an unmodifiable copy, so a list taken from
 * entries stays the same until the next refresh.
 */
package dev.galrivan.client.data;

import dev.galrivan.client.model.CatalogEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCatalog {
    private List<CatalogEntry> entries = List.of();

    public void refresh(Minecraft client) {
        List<CatalogEntry> built = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            // Items whose default stack is empty are left out of the catalog.
            if (stack.isEmpty()) {
                continue;
            }
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            String name = stack.getHoverName().getString();
            List<String> tags = stack.getTags().map(tag -> tag.location().toString()).toList();
            // The last argument is the position among the kept items, so skipped items leave no
            // gap in the numbering.
            built.add(new CatalogEntry(stack, id, name, name, id, tags, built.size()));
        }
        entries = List.copyOf(built);
    }

    public List<CatalogEntry> entries() {
        return entries;
    }
}
