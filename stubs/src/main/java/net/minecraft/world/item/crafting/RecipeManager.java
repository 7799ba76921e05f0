// Stand-in for Minecraft 26.x: the server's recipes.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public class RecipeManager {
    private final List<RecipeHolder> recipes;

    public RecipeManager(List<RecipeHolder> recipes) { this.recipes = List.copyOf(recipes); }

    public Collection<RecipeHolder> getRecipes() { return recipes; }

    /**
     * Matches by Identifier, while Minecraft keys recipes by a resource key.
     */
    public void listDisplaysForRecipe(Identifier id, Consumer<RecipeDisplayEntry> output) {
        recipes.stream().filter(recipe -> recipe.id().equals(id)).forEach(recipe -> recipe.displays().forEach(output));
    }
}
