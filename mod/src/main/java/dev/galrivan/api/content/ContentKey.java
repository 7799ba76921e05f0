package dev.galrivan.api.content;

import java.util.Objects;

import net.minecraft.resources.Identifier;

/** Content identity after applying that content type's stable fingerprint. */
public record ContentKey(Identifier typeId, Object fingerprint) {
    /**
     * The fingerprint needs value-based equals and hashCode, because key equality and matching
     * depend on it.
     */
    public ContentKey {
        Objects.requireNonNull(typeId, "typeId");
        Objects.requireNonNull(fingerprint, "fingerprint");
    }
}
