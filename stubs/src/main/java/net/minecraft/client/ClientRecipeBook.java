// Stand-in for Minecraft 26.x: the player's recipe book, one collection per unlocked recipe display.
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public class ClientRecipeBook {
    private final List<RecipeCollection> collections;

    public ClientRecipeBook(List<RecipeDisplayEntry> unlocked) {
        // One collection per entry, while the game groups related recipes.
        collections = unlocked.stream().map(entry -> new RecipeCollection(List.of(entry))).toList();
    }

    public List<RecipeCollection> getCollections() { return collections; }
}
