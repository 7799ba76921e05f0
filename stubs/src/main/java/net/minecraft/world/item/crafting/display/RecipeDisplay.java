// Stand-in for Minecraft 26.x: how a recipe is shown (result, station, type).
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
    SlotDisplay result();

    SlotDisplay craftingStation();

    Type<? extends RecipeDisplay> type();

    final class Type<T extends RecipeDisplay> {
    }
}
