/*
 * Exercises RecipeCatalog on the default world without starting the host. Each test gets a freshly
 * joined client whose player holds the world's inventory and a recipe book of its unlocked
 * displays, plus a crafting screen over that same inventory. Tests acquire the catalog from the
 * client and ask it for crafting statuses under a given screen, for ingredient choices from given
 * item amounts, and for an item's recipe list while an extra extension republishes the vanilla
 * processes.
 */
package dev.galrivan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.galrivan.Sessions;
import dev.galrivan.api.catalog.CatalogEnvironment;
import dev.galrivan.api.catalog.CatalogWriter;
import dev.galrivan.api.content.ContentKey;
import dev.galrivan.api.content.ContentStack;
import dev.galrivan.api.content.ContentType;
import dev.galrivan.api.extension.GalriVanExtension;
import dev.galrivan.api.extension.GalriVanExtensions;
import dev.galrivan.api.process.ProcessBlueprint;
import dev.galrivan.api.process.ProcessFamily;
import dev.galrivan.client.RecipeCatalog.Status;
import dev.galrivan.core.GalriVanCatalogService;
import dev.galrivan.core.VanillaCatalogExtension;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.World;

/// On the default world, joined by hand: the player's inventory and recipe book, no synced displays.
class RecipeCatalogTest {
    /**
     * Identity of the extension registered in identicalRecipesAreListedOnce; the same id
     * unregisters it in that test's finally block.
     */
    private static final Identifier COPY = Identifier.fromNamespaceAndPath("test", "copy");
    private Minecraft client;
    private CraftingScreen crafting;

    @BeforeEach
    void join() throws IOException {
        World world = World.load(Sessions.WORLD);
        world.install();
        client = Minecraft.standinCreate(1280, 720, 2, new PrintStream(OutputStream.nullOutputStream()));
        client.level = new ClientLevel(world.registryAccess());
        Inventory inventory = world.newInventory();
        client.player = new LocalPlayer(client.level, inventory, new ClientRecipeBook(world.unlockedDisplays()));
        crafting = new CraftingScreen(new CraftingMenu(1, inventory), inventory, Component.literal("Crafting"));
        // Both the catalog service and RecipeCatalog's static cache are cleared, so acquire does
        // not hand this test a catalog cached by an earlier one, such as one built with the
        // copying extension.
        GalriVanCatalogService.get().clear();
        RecipeCatalog.clearCache();
    }

    private static Item item(String path) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
    }

    /**
     * The screen passed in sets the evaluation context, so the same item with the same inventory
     * can get different statuses under different screens.
     */
    private Status status(String path, AbstractContainerScreen<?> screen) {
        RecipeCatalog catalog = RecipeCatalog.acquire(client);
        return catalog.status(new ItemStack(item(path)), catalog.evaluationContext(screen));
    }

    @Test
    void statusFromTheInventoryAndTheOpenGrid() {
        assertEquals(Status.READY, status("oak_planks", crafting));
        assertEquals(Status.MISSING_ONE, status("crafting_table", crafting));
        assertEquals(Status.BLOCKED, status("chest", crafting));
        assertEquals(Status.NONE, status("oak_log", crafting));
        assertEquals(Status.BLOCKED, status("iron_ingot", crafting));
        // Inventory and item are the same in these two checks; only the open screen differs, and
        // the stonecutter goes from ready to blocked.
        assertEquals(Status.READY, status("stonecutter", crafting));
        assertEquals(Status.BLOCKED, status("stonecutter", new InventoryScreen(client.player)));
    }

    @Test
    void ingredientsResolveAcrossTagOptionsAndAmounts() {
        RecipeCatalog catalog = RecipeCatalog.acquire(client);
        RecipeCatalog.View table = catalog.recipes(new ItemStack(item("crafting_table"))).getFirst();
        // The crafting table takes four planks. With two oak and two birch, every slot is filled
        // from the mix, so nothing is missing. The selection is sorted because its order is not
        // part of the check.
        var resolution = catalog.resolveIngredients(table, Map.of(item("oak_planks"), 2, item("birch_planks"), 2));
        assertEquals(0, resolution.missing());
        assertEquals(List.of("birch_planks", "birch_planks", "oak_planks", "oak_planks"),
                resolution.selected().stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).sorted().toList());
        // With three oak planks alone, three slots are ready and the fourth is counted as missing.
        var shortOfOne = catalog.resolveIngredients(table, Map.of(item("oak_planks"), 3));
        assertEquals(1, shortOfOne.missing());
        assertEquals(3, shortOfOne.ready().stream().filter(ready -> ready).count());
    }

    @Test
    void identicalRecipesAreListedOnce() {
        // An addon that publishes every vanilla process again under its own ids.
        GalriVanExtensions.register(COPY, () -> new GalriVanExtension() {
            @Override public Identifier identity() { return COPY; }
            @Override public void contribute(CatalogWriter writer, CatalogEnvironment environment) {
                // The wrapped writer drops content types, families, catalog entries and search
                // terms. It republishes each vanilla blueprint under the test namespace with
                // family, ports, facts and flags unchanged, so each copy differs from its original
                // only by id.
                new VanillaCatalogExtension().contribute(new CatalogWriter() {
                    @Override public void defineContentType(ContentType<?> type) {}
                    @Override public void defineFamily(ProcessFamily family) {}
                    @Override public void showInCatalog(ContentStack<?> stack) {}
                    @Override public void teachSearchTerm(ContentKey key, Component term) {}
                    @Override public void publishBlueprint(ProcessBlueprint p) {
                        writer.publishBlueprint(new ProcessBlueprint(Identifier.fromNamespaceAndPath("test", p.id().getPath()),
                                p.familyId(), p.ports(), p.facts(), p.plannable(), p.transferable()));
                    }
                }, environment);
            }
        });
        // The finally block unregisters the extension even when an assertion fails, so it cannot
        // leak into later tests.
        try {
            RecipeCatalog catalog = RecipeCatalog.acquire(client);
            // Torch stays at one recipe despite its copy, and iron ingot keeps its two distinct
            // recipes rather than four.
            assertEquals(1, catalog.recipes(new ItemStack(item("torch"))).size());
            assertEquals(2, catalog.recipes(new ItemStack(item("iron_ingot"))).size());
        } finally {
            GalriVanExtensions.unregister(COPY);
        }
    }
}
