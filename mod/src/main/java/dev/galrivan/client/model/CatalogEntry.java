/*
 * Holds one searchable catalog item with its lookup keys and normalizes them on construction: it
 * keeps a single-count copy of the stack, strips the display name, lowercases the name and id in
 * the root locale, and makes the tag list unmodifiable.
 */
package dev.galrivan.client.model;

import java.util.List;
import java.util.Locale;

import net.minecraft.world.item.ItemStack;

public record CatalogEntry(
        ItemStack stack,
        String id,
        String displayName,
        String normalizedName,
        String normalizedId,
        List<String> normalizedTags,
        int order) {
    public CatalogEntry {
        stack = stack.copyWithCount(1);
        displayName = displayName.strip();
        normalizedName = normalizedName.toLowerCase(Locale.ROOT);
        normalizedId = normalizedId.toLowerCase(Locale.ROOT);
        normalizedTags = List.copyOf(normalizedTags);
    }

    public String namespace() {
        int separator = id.indexOf(':');
        // An id without a colon falls back to the minecraft namespace, so oak_log reports
        // minecraft.
        return separator < 0 ? "minecraft" : id.substring(0, separator);
    }
}
