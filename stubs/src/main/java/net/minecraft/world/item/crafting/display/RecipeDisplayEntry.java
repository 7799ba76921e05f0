// Stand-in for Minecraft 26.x: a recipe display as the recipe book holds it.
package net.minecraft.world.item.crafting.display;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Has no group or book category, unlike Minecraft's entry.
 */
public record RecipeDisplayEntry(RecipeDisplayId id, RecipeDisplay display, Optional<List<Ingredient>> craftingRequirements) {
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeDisplayEntry> STREAM_CODEC =
            StreamCodec.of(RegistryFriendlyByteBuf::standinWrite, buffer -> (RecipeDisplayEntry) buffer.standinRead());

    /** Whether the counted items cover every ingredient, each taking one item of one of its options. */
    public boolean canCraft(StackedItemContents contents) {
        return craftingRequirements.isPresent() && contents.canCraft(craftingRequirements.get());
    }
}
