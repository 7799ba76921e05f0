/*
 * Client-side wiring that attaches the item sidebar and the GalriVanRuntime panel to game screens,
 * and keeps client caches in step with the server's recipe payload. Two sets of listeners run side
 * by side. One keeps an ItemsSidebar per qualifying container screen in SIDEBARS and routes
 * render, click, scroll and key events to it. The other forwards ticks, screen init, rendering,
 * keys and scrolls to RUNTIME. Receiving a payload, logging in and logging out each clear the
 * caches and drop every sidebar. initialize must run from the mod constructor, before the mod bus
 * fires its registration events.
 */
package dev.galrivan.neoforge;

import com.mojang.blaze3d.platform.InputConstants;

import dev.galrivan.GalriVanLog;
import dev.galrivan.api.client.GalriVanScreens;
import dev.galrivan.client.GalriVanCore;
import dev.galrivan.client.GalriVanRuntime;
import dev.galrivan.client.ItemsSidebar;
import dev.galrivan.client.RecipeCatalog;
import dev.galrivan.client.UserData;
import dev.galrivan.client.compat.CraftGraphics;
import dev.galrivan.client.compat.CraftKeyEvent;
import dev.galrivan.core.GalriVanCatalogService;
import dev.galrivan.core.RecipeDisplaySyncState;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

final class GalriVanNeoForgeClient {
    // The item panel: its open key and runtime, client only.
    private static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
            Identifier.fromNamespaceAndPath("galrivan", "controls"));
    private static final KeyMapping OPEN_KEY = new KeyMapping("key.galrivan.open",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);
    private static final GalriVanRuntime RUNTIME = new GalriVanRuntime(FMLPaths.CONFIGDIR.get());
    /**
     * Boolean.getBoolean reads a JVM system property, so the smoke test is on only when the game
     * is launched with -Dgalrivan.smokeTest=true.
     */
    private static final boolean SMOKE_TEST = Boolean.getBoolean("galrivan.smokeTest");
    /**
     * Keys are held weakly by the WeakHashMap. onScreenInit overwrites the entry each time the
     * same screen is initialized again.
     */
    private static final Map<Screen, ItemsSidebar> SIDEBARS = new WeakHashMap<>();
    private static UserData userData;
    private static int warmupTicks;
    private static int smokeTicks;

    private GalriVanNeoForgeClient() {}

    static void initialize(IEventBus modBus) {
        userData = UserData.load(FMLPaths.CONFIGDIR.get());
        modBus.addListener(GalriVanNeoForgeClient::registerClientPayloads);
        NeoForge.EVENT_BUS.addListener(GalriVanNeoForgeClient::onLogin);
        NeoForge.EVENT_BUS.addListener(GalriVanNeoForgeClient::onLogout);
        NeoForge.EVENT_BUS.addListener(GalriVanNeoForgeClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(GalriVanNeoForgeClient::onScreenInit);
        NeoForge.EVENT_BUS.addListener(GalriVanNeoForgeClient::onScreenRender);
        NeoForge.EVENT_BUS.addListener(GalriVanNeoForgeClient::onMouseClick);
        NeoForge.EVENT_BUS.addListener(GalriVanNeoForgeClient::onMouseScroll);
        NeoForge.EVENT_BUS.addListener(GalriVanNeoForgeClient::onKeyPress);
        GalriVanLog.LOGGER.info("GalriVan initialized for NeoForge 26.3");
        initializePanel(modBus);
    }

    private static void initializePanel(IEventBus modEventBus) {
        modEventBus.addListener(RegisterKeyMappingsEvent.class, event -> {
            event.registerCategory(CATEGORY);
            event.register(OPEN_KEY);
        });

        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class,
                event -> RUNTIME.clientTick(Minecraft.getInstance(), OPEN_KEY::consumeClick));
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Init.Post.class,
                event -> RUNTIME.screenInitialized(Minecraft.getInstance(), event.getScreen(),
                        event.getScreen().width, event.getScreen().height, event::addListener));
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Render.Post.class,
                event -> RUNTIME.screenRendered(event.getScreen(), CraftGraphics.wrap(event.getGuiGraphics()),
                        event.getMouseX(), event.getMouseY(), event.getPartialTick()));
        NeoForge.EVENT_BUS.addListener(ScreenEvent.KeyPressed.Post.class,
                event -> RUNTIME.keyPressed(event.getScreen(), CraftKeyEvent.wrap(event.getKeyEvent())));
        NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseScrolled.Pre.class, event -> {
            // Cancelling the Pre event when the runtime reports that it handled the scroll keeps
            // the screen from also scrolling.
            if (RUNTIME.mouseScrolled(event.getScreen(), event.getMouseX(), event.getMouseY(),
                    event.getScrollDeltaX(), event.getScrollDeltaY())) {
                event.setCanceled(true);
            }
        });
        GalriVanCore.LOGGER.info("All Items View initialized on NeoForge");
    }

    private static void registerClientPayloads(RegisterClientPayloadHandlersEvent event) {
        event.register(RecipeCatalogPayload.TYPE, (payload, context) -> {
            // The synchronized entries replace the previous set before the caches are cleared, so
            // anything rebuilt afterwards reads the new data.
            RecipeDisplaySyncState.replace(payload.entries());
            clearCaches();
            GalriVanLog.LOGGER.info("GalriVan received {} synchronized recipe displays", payload.entries().size());
        });
    }

    private static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        clearCaches();
        // Starts the countdown: the sidebar is prewarmed on the 100th post-tick that follows,
        // provided a level is loaded at that moment.
        warmupTicks = 100;
    }

    private static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logout drops the synchronized displays and resets both counters, so a later session
        // starts its warmup and smoke-test count afresh.
        RecipeDisplaySyncState.clear();
        clearCaches();
        warmupTicks = 0;
        smokeTicks = 0;
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // The pre-decrement runs only while warmupTicks is positive, so prewarm fires at most once
        // per countdown. If client.level is null on the tick the count reaches zero, prewarm is
        // skipped and not retried.
        if (warmupTicks > 0 && --warmupTicks == 0 && client.level != null) ItemsSidebar.prewarm(client);
        // smokeTicks advances only on ticks with both a player and a level. The equality test
        // opens the inventory once, on the 140th such tick; later ticks count past 140 without
        // reopening it.
        if (SMOKE_TEST && client.player != null && client.level != null && ++smokeTicks == 140) {
            client.gui.setScreen(new InventoryScreen(client.player));
        }
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        Minecraft client = Minecraft.getInstance();
        int width = client.getWindow().getGuiScaledWidth();
        int height = client.getWindow().getGuiScaledHeight();
        // Only container screens that the API allows get a sidebar. Every other screen has no map
        // entry, so the render and input handlers below do nothing for it.
        if (!(screen instanceof AbstractContainerScreen<?>) || !GalriVanScreens.allowsOverlay(screen, width, height)) return;
        ItemsSidebar sidebar = new ItemsSidebar(client, screen, width, height, userData);
        SIDEBARS.put(screen, sidebar);
        // Adding the search field and scrollbar as screen listeners lets the screen deliver focus
        // and input to them directly.
        event.addListener(sidebar.searchField());
        event.addListener(sidebar.scrollbarWidget());
        if (SMOKE_TEST) {
            GalriVanLog.LOGGER.info("GALRIVAN_NEOFORGE_26_3_UI_SMOKE sidebar attached width={} height={}", width, height);
        }
    }

    private static void onScreenRender(ScreenEvent.Render.Post event) {
        ItemsSidebar sidebar = SIDEBARS.get(event.getScreen());
        if (sidebar != null) {
            sidebar.render(event.getScreen(), event.getGuiGraphics(), event.getMouseX(), event.getMouseY(), event.getPartialTick());
        }
    }

    private static void onMouseClick(ScreenEvent.MouseButtonPressed.Pre event) {
        ItemsSidebar sidebar = SIDEBARS.get(event.getScreen());
        // A false answer from allowMouseClick cancels the Pre event, so the screen never sees that
        // click.
        if (sidebar != null && !sidebar.allowMouseClick(event.getScreen(), event.getMouseButtonEvent())) event.setCanceled(true);
    }

    private static void onMouseScroll(ScreenEvent.MouseScrolled.Pre event) {
        ItemsSidebar sidebar = SIDEBARS.get(event.getScreen());
        if (sidebar != null && !sidebar.allowMouseScroll(event.getScreen(), event.getMouseX(), event.getMouseY(), event.getScrollDeltaX(), event.getScrollDeltaY())) {
            event.setCanceled(true);
        }
    }

    private static void onKeyPress(ScreenEvent.KeyPressed.Pre event) {
        ItemsSidebar sidebar = SIDEBARS.get(event.getScreen());
        if (sidebar != null && !sidebar.allowKeyPress(event.getScreen(), event.getKeyEvent())) event.setCanceled(true);
    }

    private static void clearCaches() {
        // Sidebars removed here are recreated only when a screen is next initialized, so a screen
        // that is open when a payload arrives loses its sidebar until then.
        GalriVanCatalogService.get().clear();
        RecipeCatalog.clearCache();
        ItemsSidebar.clearEntryCache();
        SIDEBARS.clear();
    }
}
