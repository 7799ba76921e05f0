package dev.galrivan.api.content;

import net.minecraft.resources.Identifier;

public interface ContentType<T> {
    Identifier id();
    Class<T> valueClass();

    /** Returns a copy of the value, or the value itself if it is immutable. */
    T copy(T value);

    /** Stable key used for equality and content matching. */
    Object fingerprint(T value);

    /**
     * Values match when their fingerprints are equal, even if they differ in data the fingerprint
     * leaves out.
     */
    default boolean matches(T left, T right) {
        return fingerprint(left).equals(fingerprint(right));
    }
}
