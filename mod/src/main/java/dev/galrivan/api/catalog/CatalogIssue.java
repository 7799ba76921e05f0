package dev.galrivan.api.catalog;

import net.minecraft.resources.Identifier;

/** A problem found while compiling the catalog, attributed to one extension. */
public record CatalogIssue(Severity severity, Identifier extensionId, String code, String message) {
    /**
     * Only one severity level exists, so every issue is reported as an error.
     */
    public enum Severity { ERROR }
}
