// Stand-in for Minecraft 26.x: the built-in registries (items filled by standin.World.install()).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SmithingRecipeDisplay;
import net.minecraft.world.item.crafting.display.StonecutterRecipeDisplay;

public final class BuiltInRegistries {
    /**
     * Unknown ids give null from this item registry, unlike Minecraft's defaulted item registry,
     * which falls back to air.
     */
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<RecipeDisplay.Type<?>> RECIPE_DISPLAY = new Registry<>();

    static {
        Registry.register(RECIPE_DISPLAY, Identifier.withDefaultNamespace("crafting_shaped"), ShapedCraftingRecipeDisplay.TYPE);
        Registry.register(RECIPE_DISPLAY, Identifier.withDefaultNamespace("crafting_shapeless"), ShapelessCraftingRecipeDisplay.TYPE);
        Registry.register(RECIPE_DISPLAY, Identifier.withDefaultNamespace("furnace"), FurnaceRecipeDisplay.TYPE);
        Registry.register(RECIPE_DISPLAY, Identifier.withDefaultNamespace("stonecutter"), StonecutterRecipeDisplay.TYPE);
        Registry.register(RECIPE_DISPLAY, Identifier.withDefaultNamespace("smithing"), SmithingRecipeDisplay.TYPE);
    }

    private BuiltInRegistries() {}
}
