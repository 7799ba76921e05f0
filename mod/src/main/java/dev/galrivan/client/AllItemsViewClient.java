/*
 * Sets up the client at start-up. It receives the server's recipe display catalog, registers
 * extensions found through Fabric entrypoints, loads user data and attaches an item sidebar to
 * container screens. The catalog, recipe and sidebar caches are cleared when a catalog arrives and
 * on join and leave. Two counters shared by the join, tick and disconnect handlers drive a delayed
 * sidebar prewarm and an optional smoke test.
 */
package dev.galrivan.client;

import dev.galrivan.GalriVanLog;
import dev.galrivan.api.GalriVanApi;
import dev.galrivan.api.client.GalriVanScreens;
import dev.galrivan.api.extension.GalriVanExtension;
import dev.galrivan.api.extension.GalriVanExtensions;
import dev.galrivan.core.GalriVanCatalogService;
import dev.galrivan.core.RecipeDisplaySyncState;
import dev.galrivan.fabric.RecipeCatalogPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

public final class AllItemsViewClient implements ClientModInitializer {
    /**
     * Read once from the JVM system property galrivan.smokeTest. It is false unless that property
     * is set to true.
     */
    private static final boolean SMOKE_TEST = Boolean.getBoolean("galrivan.smokeTest");
    public static final String MOD_ID = "galrivan";
    public static final Logger LOGGER = GalriVanLog.LOGGER;

    /**
     * Set to 100 on join. When it counts down to zero, one prewarm is triggered.
     */
    private int warmupTicks;
    private int smokeTicks;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(RecipeCatalogPayload.TYPE, (payload, context) -> {
            // The sync state is replaced before the caches are cleared, so any rebuild reads the
            // new entries.
            RecipeDisplaySyncState.replace(payload.entries());
            GalriVanCatalogService.get().clear();
            RecipeCatalog.clearCache();
            ItemsSidebar.clearEntryCache();
            LOGGER.info("GalriVan received {} synchronized recipe displays", payload.entries().size());
        });

        // One counter runs across all providers, so every entrypoint gets a distinct id, for
        // example paths ending fabric_entrypoint_0 and fabric_entrypoint_1.
        int extensionIndex = 0;
        for (EntrypointContainer<GalriVanExtension> container
                : FabricLoader.getInstance().getEntrypointContainers(GalriVanApi.EXTENSION_ENTRYPOINT, GalriVanExtension.class)) {
            String provider = container.getProvider().getMetadata().getId();
            GalriVanExtensions.register(Identifier.fromNamespaceAndPath(provider, "fabric_entrypoint_" + extensionIndex++),
                    container::getEntrypoint);
        }
        UserData userData = UserData.load(FabricLoader.getInstance().getConfigDir());

        // Cached catalog data is dropped on join; the sidebar is prewarmed after a short delay.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            GalriVanCatalogService.get().clear();
            RecipeCatalog.clearCache();
            ItemsSidebar.clearEntryCache();
            warmupTicks = 100;
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The decrement runs only while the count is positive, so it stops at zero. If no
            // level exists on the tick it reaches zero, the prewarm is skipped and not retried.
            if (warmupTicks > 0 && --warmupTicks == 0 && client.level != null) ItemsSidebar.prewarm(client);
            // Ticks are counted only with the flag on and a player and level present. The
            // inventory opens once, on the 140th such tick, and again only after a disconnect
            // resets the count.
            if (SMOKE_TEST && client.player != null && client.level != null && ++smokeTicks == 140) {
                client.gui.setScreen(new InventoryScreen(client.player));
            }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            RecipeDisplaySyncState.clear();
            GalriVanCatalogService.get().clear();
            RecipeCatalog.clearCache();
            ItemsSidebar.clearEntryCache();
            // Resetting both counters stops a pending prewarm or smoke open from firing after
            // leaving.
            warmupTicks = 0;
            smokeTicks = 0;
        });

        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // A fresh sidebar is built each time a qualifying container screen initializes.
            if (!(screen instanceof AbstractContainerScreen)) return;
            if (!GalriVanScreens.allowsOverlay(screen, width, height)) return;
            ItemsSidebar sidebar = new ItemsSidebar(client, screen, width, height, userData);

            // Adding both widgets to the screen's widget list lets the screen route input to them.
            // The listeners below are bound to this screen only.
            Screens.getWidgets(screen).add(sidebar.searchField());
            Screens.getWidgets(screen).add(sidebar.scrollbarWidget());

            ScreenEvents.afterExtract(screen).register(sidebar::render);
            ScreenMouseEvents.allowMouseClick(screen).register(sidebar::allowMouseClick);
            ScreenMouseEvents.allowMouseScroll(screen).register(sidebar::allowMouseScroll);
            ScreenKeyboardEvents.allowKeyPress(screen).register(sidebar::allowKeyPress);

            if (SMOKE_TEST) {
                LOGGER.info("GALRIVAN_FABRIC_26_3_UI_SMOKE sidebar attached width={} height={}", width, height);
            }
        });

        LOGGER.info("GalriVan initialized for Fabric 26.3");
    }
}
