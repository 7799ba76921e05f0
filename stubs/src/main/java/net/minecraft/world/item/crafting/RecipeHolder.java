// Stand-in for Minecraft 26.x: a recipe known to the server, with its displays.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

/**
 * Holds displays rather than a Recipe value as Minecraft's holder does.
 */
public record RecipeHolder(Identifier id, List<RecipeDisplayEntry> displays) {
}
