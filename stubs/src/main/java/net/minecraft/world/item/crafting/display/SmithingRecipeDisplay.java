// Stand-in for Minecraft 26.x: a smithing recipe's display.
package net.minecraft.world.item.crafting.display;

public record SmithingRecipeDisplay(SlotDisplay template, SlotDisplay base, SlotDisplay addition, SlotDisplay result,
                                    SlotDisplay craftingStation) implements RecipeDisplay {
    public static final Type<SmithingRecipeDisplay> TYPE = new Type<>();

    @Override public Type<SmithingRecipeDisplay> type() { return TYPE; }
}
