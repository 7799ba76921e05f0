// Stand-in for Minecraft 26.x: a recipe display's index in the server's list.
package net.minecraft.world.item.crafting.display;

public record RecipeDisplayId(int index) {
}
