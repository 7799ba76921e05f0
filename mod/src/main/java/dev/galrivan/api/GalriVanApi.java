/*
 * Holds the mod id, extension entrypoint name and API level, and builds identifiers in the mod's
 * namespace.
 */
package dev.galrivan.api;

import net.minecraft.resources.Identifier;

/**
 * Public extension API constants and helpers for GalriVan.
 */
public final class GalriVanApi {
    public static final String MOD_ID = "galrivan";
    public static final String EXTENSION_ENTRYPOINT = "galrivan_extensions";
    public static final int API_LEVEL = 2;

    private GalriVanApi() {
    }

    /**
     * For example, id("ores") gives the identifier galrivan:ores.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
