// Stand-in for Minecraft 26.x: the (integrated) server.
package net.minecraft.server;

import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final RecipeManager recipeManager;

    public MinecraftServer(RecipeManager recipeManager) { this.recipeManager = recipeManager; }

    public RecipeManager getRecipeManager() { return recipeManager; }
}
