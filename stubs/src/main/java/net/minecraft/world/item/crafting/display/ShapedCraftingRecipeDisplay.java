// Stand-in for Minecraft 26.x: a shaped crafting recipe's display.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapedCraftingRecipeDisplay(int width, int height, List<SlotDisplay> ingredients, SlotDisplay result,
                                          SlotDisplay craftingStation) implements RecipeDisplay {
    public static final Type<ShapedCraftingRecipeDisplay> TYPE = new Type<>();

    @Override public Type<ShapedCraftingRecipeDisplay> type() { return TYPE; }
}
