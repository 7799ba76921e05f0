/*
 * Produces and caches the catalog snapshot for the current client world. snapshot() hashes the
 * visible recipe display entries and calls rebuild() only when that hash changes or the cached
 * snapshot has generation zero. rebuild() runs a CatalogCompiler over the built-in vanilla
 * extension and then every registered extension that could be created, stores the result and a new
 * hash, and logs totals and error issues. Both methods return an empty snapshot when there is no
 * world or player, and in that case rebuild() also clears the cache. Recipe entries come from
 * RecipeDisplaySyncState when it has any, otherwise from the player's recipe book.
 */
package dev.galrivan.core;

import dev.galrivan.GalriVanLog;
import dev.galrivan.api.catalog.CatalogEnvironment;
import dev.galrivan.api.catalog.CatalogIssue;
import dev.galrivan.api.catalog.CatalogSnapshot;
import dev.galrivan.api.extension.GalriVanExtension;
import dev.galrivan.api.extension.GalriVanExtensions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

/// Builds a GalriVan catalog from an explicit environment snapshot.
///
/// A signature of currently known display entries decides whether the cached snapshot
/// is still valid or has to be rebuilt.
public final class GalriVanCatalogService {
    private static final GalriVanCatalogService INSTANCE = new GalriVanCatalogService();

    /**
     * Volatile so that snapshot() can read the latest cache and hash without taking the lock that
     * rebuild() and clear() hold while writing them.
     */
    private volatile CatalogSnapshot snapshot = CatalogSnapshot.empty();
    private volatile long recipeSignature = 0L;
    /**
     * Changed only inside synchronized rebuild() and pre-incremented there, so the first compiler
     * receives generation 1.
     */
    private long generation;

    private GalriVanCatalogService() {}

    public static GalriVanCatalogService get() {
        return INSTANCE;
    }

    public CatalogSnapshot snapshot(Minecraft client) {
        if (client.level == null || client.player == null) {
            return CatalogSnapshot.empty();
        }
        var entries = recipes(client);
        long current = signature(entries);
        // A zero generation forces a build even when the stored hash happens to equal the current
        // one.
        if (current != recipeSignature || snapshot.generation() == 0L) {
            rebuild(client);
        }
        return snapshot;
    }

    public synchronized CatalogSnapshot rebuild(Minecraft client) {
        if (client.level == null || client.player == null) {
            clear();
            return snapshot;
        }

        long started = System.nanoTime();
        var environment = new Environment(client);
        var compiler = new CatalogCompiler(++generation, environment);
        // The vanilla extension is always accepted first, and registered extensions follow in the
        // order their registrations are listed.
        compiler.accept(new VanillaCatalogExtension());
        for (GalriVanExtension extension : loadExtensions()) {
            compiler.accept(extension);
        }

        CatalogSnapshot next = compiler.finish();
        snapshot = next;
        // The stored hash comes from a fresh read of the environment's recipes, not from the list
        // that snapshot() hashed.
        recipeSignature = signature(environment.recipes());

        // Only ERROR-severity issues are counted for the summary line and logged one by one below.
        long errors = next.issues().stream()
                .filter(issue -> issue.severity() == CatalogIssue.Severity.ERROR)
                .count();
        long millis = (System.nanoTime() - started) / 1_000_000L;
        GalriVanLog.LOGGER.info(
                "GalriVan catalog generation {}: {} processes, {} families, {} errors in {} ms",
                next.generation(), next.blueprints().size(), next.families().size(), errors, millis);
        for (CatalogIssue issue : next.issues()) {
            if (issue.severity() == CatalogIssue.Severity.ERROR) {
                GalriVanLog.LOGGER.error(
                        "GalriVan extension {} [{}]: {}", issue.extensionId(), issue.code(), issue.message());
            }
        }
        return next;
    }

    public synchronized void clear() {
        recipeSignature = 0L;
        snapshot = CatalogSnapshot.empty();
    }

    private static List<GalriVanExtension> loadExtensions() {
        List<GalriVanExtension> result = new ArrayList<>();
        for (var registration : GalriVanExtensions.registrations()) {
            try {
                result.add(registration.factory().get());
            } catch (RuntimeException | LinkageError error) {
                GalriVanLog.LOGGER.error(
                        "Could not create registered GalriVan extension from {}",
                        registration.owner(),
                        error);
            }
        }
        return result;
    }

    private static long signature(List<RecipeDisplayEntry> recipes) {
        // The hash is seeded with the entry count and combined by XOR, so reordering the entries
        // gives the same value. Each entry mixes its id hash with its content hash and is rotated
        // by the low six bits of the id hash.
        long value = 0x6a09e667f3bcc909L ^ recipes.size();
        for (RecipeDisplayEntry entry : recipes) {
            long identity = entry.id().hashCode();
            long contents = entry.hashCode();
            value ^= Long.rotateLeft(identity * 0x9E3779B97F4A7C15L + contents,
                    (int) (identity & 63));
        }
        return value;
    }

    /// Prefers the synchronised display entries; otherwise collects the unique entries
    /// of all recipe-book collections.
    private static List<RecipeDisplayEntry> recipes(Minecraft client) {
        var player = client.player;
        if (player == null) return List.of();

        var synchronised = RecipeDisplaySyncState.entries();
        if (!synchronised.isEmpty()) return synchronised;

        // Entries are keyed by display id index, so an entry that appears in several collections
        // is kept once. The first occurrence wins, and first-seen order is preserved.
        LinkedHashMap<Integer, RecipeDisplayEntry> unique = new LinkedHashMap<>();
        for (RecipeCollection collection : player.getRecipeBook().getCollections()) {
            for (RecipeDisplayEntry entry : collection.getRecipes()) {
                unique.putIfAbsent(entry.id().index(), entry);
            }
        }
        return List.copyOf(unique.values());
    }

    /**
     * recipes() re-reads its source on every call. registries() and displayContext() dereference
     * client.level, which rebuild() checks for null before creating this record.
     */
    private record Environment(Minecraft client) implements CatalogEnvironment {
        @Override
        public List<RecipeDisplayEntry> recipes() {
            return GalriVanCatalogService.recipes(client);
        }

        @Override
        public RegistryAccess registries() {
            return client.level.registryAccess();
        }

        @Override
        public ContextMap displayContext() {
            return SlotDisplayContext.fromLevel(client.level);
        }
    }
}
