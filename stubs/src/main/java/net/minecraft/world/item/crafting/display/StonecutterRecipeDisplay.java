// Stand-in for Minecraft 26.x: a stonecutting recipe's display.
package net.minecraft.world.item.crafting.display;

public record StonecutterRecipeDisplay(SlotDisplay input, SlotDisplay result, SlotDisplay craftingStation)
        implements RecipeDisplay {
    public static final Type<StonecutterRecipeDisplay> TYPE = new Type<>();

    @Override public Type<StonecutterRecipeDisplay> type() { return TYPE; }
}
