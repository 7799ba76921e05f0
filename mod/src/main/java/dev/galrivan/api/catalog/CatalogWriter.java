package dev.galrivan.api.catalog;

import dev.galrivan.api.content.ContentKey;
import dev.galrivan.api.content.ContentStack;
import dev.galrivan.api.content.ContentType;
import dev.galrivan.api.process.ProcessBlueprint;
import dev.galrivan.api.process.ProcessFamily;

import net.minecraft.network.chat.Component;

/**
 * Receives an extension's contribution to the catalog.
 */
public interface CatalogWriter {
    /**
     * Each call adds one piece of the extension's contribution. The implementation decides how
     * duplicates are handled.
     */
    void defineContentType(ContentType<?> type);
    void defineFamily(ProcessFamily family);
    void publishBlueprint(ProcessBlueprint blueprint);
    void showInCatalog(ContentStack<?> stack);
    /** Adds a search term for the given content. */
    void teachSearchTerm(ContentKey key, Component term);
}
