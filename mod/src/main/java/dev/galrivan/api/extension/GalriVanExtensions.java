/*
 * Holds a thread-safe map from owner identifier to extension factory. Registering twice under the
 * same owner keeps only the later factory. registrations() returns a snapshot list sorted by
 * owner.
 */
package dev.galrivan.api.extension;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/** Static registry of extension factories, keyed by owner. */
public final class GalriVanExtensions {
    private static final ConcurrentHashMap<Identifier, Supplier<? extends GalriVanExtension>> ENTRIES = new ConcurrentHashMap<>();

    private GalriVanExtensions() {
    }

    public static void register(Identifier owner, Supplier<? extends GalriVanExtension> factory) {
        // A null owner or factory throws before the map is touched.
        ENTRIES.put(Objects.requireNonNull(owner, "owner"), Objects.requireNonNull(factory, "factory"));
    }

    public static void unregister(Identifier owner) {
        ENTRIES.remove(Objects.requireNonNull(owner, "owner"));
    }

    public static List<Registration> registrations() {
        return ENTRIES.entrySet().stream()
                .map(entry -> new Registration(entry.getKey(), entry.getValue()))
                .sorted(Comparator.comparing(entry -> entry.owner().toString()))
                .toList();
    }

    public record Registration(Identifier owner, Supplier<? extends GalriVanExtension> factory) {
    }
}
