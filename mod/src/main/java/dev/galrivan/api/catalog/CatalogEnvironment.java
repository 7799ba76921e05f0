package dev.galrivan.api.catalog;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

/**
 * Vanilla resources available to extensions while they contribute.
 */
public interface CatalogEnvironment {

    /**
     * Inputs only; extensions add content through CatalogWriter, not through this interface.
     */
    List<RecipeDisplayEntry> recipes();

    RegistryAccess registries();

    ContextMap displayContext();
}
