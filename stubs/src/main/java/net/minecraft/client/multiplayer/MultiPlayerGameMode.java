// Stand-in for Minecraft 26.x: the client's game mode; its requests to the server are printed.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public void handlePlaceRecipe(int containerId, RecipeDisplayId recipe, boolean useMaxItems) {
        minecraft.standinOut().println("place recipe: container=" + containerId + " recipe=" + recipe.index());
    }
}
