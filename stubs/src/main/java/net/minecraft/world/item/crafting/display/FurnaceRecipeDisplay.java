// Stand-in for Minecraft 26.x: a cooking recipe's display (furnace, blast furnace, smoker, campfire).
package net.minecraft.world.item.crafting.display;

public record FurnaceRecipeDisplay(SlotDisplay ingredient, SlotDisplay fuel, SlotDisplay result, SlotDisplay craftingStation,
                                   int duration, float experience) implements RecipeDisplay {
    public static final Type<FurnaceRecipeDisplay> TYPE = new Type<>();

    @Override public Type<FurnaceRecipeDisplay> type() { return TYPE; }
}
