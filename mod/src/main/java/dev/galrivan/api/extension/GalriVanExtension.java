package dev.galrivan.api.extension;

import dev.galrivan.api.catalog.CatalogEnvironment;
import dev.galrivan.api.catalog.CatalogWriter;

import net.minecraft.resources.Identifier;

/** An addon's contribution to the catalog. */
public interface GalriVanExtension {
    Identifier identity();

    /**
     * Writes this extension's content into the supplied writer.
     */
    void contribute(CatalogWriter writer, CatalogEnvironment environment) throws Exception;
}
