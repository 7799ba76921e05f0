/*
 * Holds the most recently synchronised recipe display entries as an immutable list, which the
 * catalog service prefers over the recipe book while it is non-empty. replace() stores a copy, and
 * clear() resets the list to empty.
 */
package dev.galrivan.core;

import java.util.List;

import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public final class RecipeDisplaySyncState {
    private static volatile List<RecipeDisplayEntry> entries = List.of();

    private RecipeDisplaySyncState() {}

    public static List<RecipeDisplayEntry> entries() {
        return entries;
    }

    public static void replace(List<RecipeDisplayEntry> next) {
        entries = List.copyOf(next);
    }

    public static void clear() {
        entries = List.of();
    }
}
