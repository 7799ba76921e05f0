/*
 * Builds the shared item catalog and recipe index one level at a time, driven by repeated preload
 * calls. Any change of client level resets every counter and flag. After the warmup, each poll
 * compares the recipe book's count of distinct displays with the count from the previous poll. It
 * rebuilds only when that count has held across two polls and differs from what was last indexed.
 * The catalog is filled once per level, and the recipe index is rebuilt each time the stable count
 * changes.
 */
package dev.galrivan.client.data;

import dev.galrivan.client.GalriVanCore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class GalriVanSession {
    private final ItemCatalog catalog = new ItemCatalog();
    private final RecipeIndex recipes = new RecipeIndex();
    private ClientLevel level;
    private boolean prepared;
    private int warmupTicks;
    private int pollTicks;
    private int lastObservedDisplays = -1;
    private int indexedDisplays = -1;
    private int stablePolls;

    public void preload(Minecraft client) {
        if (client.level == null || client.player == null) {
            if (client.level == null && this.level != null) reset(null);
            return;
        }
        if (this.level != client.level) reset(client.level);

        this.warmupTicks++;
        this.pollTicks++;
        // After a 20-tick warmup, poll the recipe book every 10 ticks.
        if (this.warmupTicks < 20 || this.pollTicks < 10) return;
        this.pollTicks = 0;

        int observedDisplays = this.recipes.observedRecipeCount(client);
        // Example: the first poll, at call 20, sees 500 displays against -1 and only records them.
        // The poll at call 30 sees 500 again, so stablePolls becomes 1 and the index is built.
        if (observedDisplays != this.lastObservedDisplays) {
            this.lastObservedDisplays = observedDisplays;
            this.stablePolls = 0;
            return;
        }

        this.stablePolls++;
        if (this.stablePolls < 1 || (this.prepared && this.indexedDisplays == observedDisplays)) return;
        long start = System.nanoTime();
        if (!this.prepared) this.catalog.refresh(client);
        // With a null screen, availability is counted from the player's own inventory.
        this.recipes.refresh(client, null);
        this.prepared = true;
        this.indexedDisplays = observedDisplays;
        long elapsedMs = (System.nanoTime() - start) / 1_000_000L;
        GalriVanCore.LOGGER.info(
                "Prepared shared index: {} items, {} supported recipes from {} displays in {} ms",
                this.catalog.entries().size(), this.recipes.recipeCount(), observedDisplays, elapsedMs);
    }


    private void reset(ClientLevel newLevel) {
        this.level = newLevel;
        this.prepared = false;
        this.warmupTicks = 0;
        this.pollTicks = 0;
        this.lastObservedDisplays = -1;
        this.indexedDisplays = -1;
        this.stablePolls = 0;
    }

    public ItemCatalog catalog() {
        return this.catalog;
    }

    public RecipeIndex recipes() {
        return this.recipes;
    }
}
