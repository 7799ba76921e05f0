// Stand-in for Minecraft 26.x: a shapeless crafting recipe's display.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapelessCraftingRecipeDisplay(List<SlotDisplay> ingredients, SlotDisplay result, SlotDisplay craftingStation)
        implements RecipeDisplay {
    public static final Type<ShapelessCraftingRecipeDisplay> TYPE = new Type<>();

    @Override public Type<ShapelessCraftingRecipeDisplay> type() { return TYPE; }
}
