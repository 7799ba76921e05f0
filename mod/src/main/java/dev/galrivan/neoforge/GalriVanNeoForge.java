/*
 * Server-side mod entry point that sends each joining player the server's recipe displays as one
 * custom payload. The constructor registers an optional play-to-client payload under version "1"
 * and a login listener, and on a client distribution it also sets up the client wiring. On login,
 * the listener sends only when the player's connection has negotiated the payload channel, so
 * clients without the mod receive nothing. Displays are gathered from every recipe, filtered to
 * registered display types and deduplicated by display id before sending.
 */
package dev.galrivan.neoforge;

import dev.galrivan.GalriVanLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

@Mod("galrivan")
public final class GalriVanNeoForge {
    public GalriVanNeoForge(IEventBus modBus) {
        modBus.addListener(this::registerPayloads);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogin);
        if (FMLEnvironment.getDist().isClient()) GalriVanNeoForgeClient.initialize(modBus);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1").optional().playToClient(RecipeCatalogPayload.TYPE, RecipeCatalogPayload.CODEC);
    }

    private void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // hasChannel checks the PLAY-phase negotiation for this exact payload id. Because the
        // registration is optional, a client lacking the channel can still join and is simply
        // skipped here.
        if (!NetworkRegistry.hasChannel(player.connection.getConnection(), ConnectionProtocol.PLAY, RecipeCatalogPayload.TYPE.id())) return;
        var displays = collectDisplays(player.level().getServer().getRecipeManager());
        PacketDistributor.sendToPlayer(player, new RecipeCatalogPayload(displays));
        GalriVanLog.LOGGER.info("GalriVan synchronized {} recipe displays to {}", displays.size(), player.getGameProfile().name());
    }

    private static List<RecipeDisplayEntry> collectDisplays(RecipeManager recipes) {
        Map<Integer, RecipeDisplayEntry> unique = new LinkedHashMap<>();
        // A one-element array acts as a mutable counter, since the lambda below can only capture
        // effectively final locals.
        int[] skipped = new int[1];
        recipes.getRecipes().forEach(holder -> recipes.listDisplaysForRecipe(holder.id(), entry -> {
            if (BuiltInRegistries.RECIPE_DISPLAY.getKey(entry.display().type()) == null) {
                skipped[0]++;
                return;
            }
            // putIfAbsent keeps the first entry seen for each display index, and the LinkedHashMap
            // preserves recipe iteration order. For example, two entries with index 7 yield only
            // the first.
            unique.putIfAbsent(entry.id().index(), entry);
        }));
        if (skipped[0] > 0) {
            GalriVanLog.LOGGER.info("GalriVan skipped {} recipe displays with unregistered display types", skipped[0]);
        }
        return List.copyOf(unique.values());
    }
}
