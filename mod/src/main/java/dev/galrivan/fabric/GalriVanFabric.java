/*
 * Sends each joining player a single packet holding the server's recipe displays. onInitialize
 * registers the payload type for the client-bound play phase with a large size limit, then hooks
 * the join event. collectDisplays walks every recipe, drops displays with unregistered types and
 * removes duplicate display ids. The resulting list is packed into one RecipeCatalogPayload.
 */
package dev.galrivan.fabric;

import dev.galrivan.GalriVanLog;

import java.util.LinkedHashMap;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public final class GalriVanFabric implements ModInitializer {
    /**
     * Size limit for the single recipe catalog packet sent to each joining player.
     */
    private static final int MAX_PAYLOAD_BYTES = 16 * 1024 * 1024;

    @Override
    public void onInitialize() {
        PayloadTypeRegistry.clientboundPlay().registerLarge(
                RecipeCatalogPayload.TYPE,
                RecipeCatalogPayload.CODEC,
                MAX_PAYLOAD_BYTES
        );
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Players whose client has not declared this payload channel receive nothing.
            if (!ServerPlayNetworking.canSend(handler.player, RecipeCatalogPayload.TYPE)) return;
            List<RecipeDisplayEntry> displays = collectDisplays(server.getRecipeManager());
            sender.sendPacket(new RecipeCatalogPayload(displays));
            GalriVanLog.LOGGER.info(
                    "GalriVan synchronized {} recipe displays to {}",
                    displays.size(),
                    handler.player.getGameProfile().name()
            );
        });
    }

    private static List<RecipeDisplayEntry> collectDisplays(RecipeManager recipes) {
        LinkedHashMap<Integer, RecipeDisplayEntry> unique = new LinkedHashMap<>();
        // A one-element array serves as a mutable counter because the lambda can only capture
        // effectively final locals.
        int[] skipped = new int[1];
        recipes.getRecipes().forEach(holder -> recipes.listDisplaysForRecipe(holder.id(), entry -> {
            // Displays whose type was never registered cannot be serialized, so they are
            // skipped and counted instead of being sent.
            if (BuiltInRegistries.RECIPE_DISPLAY.getKey(entry.display().type()) == null) {
                skipped[0]++;
                return;
            }
            // Entries are keyed by the display id's index, so the first entry for an index wins
            // and later ones are ignored. The LinkedHashMap keeps first-seen order.
            unique.putIfAbsent(entry.id().index(), entry);
        }));
        if (skipped[0] > 0) {
            GalriVanLog.LOGGER.info("GalriVan skipped {} recipe displays with unregistered display types", skipped[0]);
        }
        return List.copyOf(unique.values());
    }
}
