/*
 * Contributes only when the config folder holds the ON marker file. It then adds a diamond renamed
 * "Addon Gem" to the catalog and registers two screen policies: one turns the sidebar off for
 * ContainerScreen, the other throws. Broken, the subclass, shows a gem and then throws, so the
 * catalog must drop its whole contribution. Both check the marker on each contribute call, so
 * sessions without it see neither addon.
 */
package dev.galrivan.sidebar;

import dev.galrivan.api.catalog.CatalogEnvironment;
import dev.galrivan.api.catalog.CatalogWriter;
import dev.galrivan.api.client.GalriVanScreens;
import dev.galrivan.api.content.ContentStack;
import dev.galrivan.api.extension.GalriVanExtension;
import dev.galrivan.api.vanilla.GalriVanVanilla;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** An addon named by the test fabric.mod.json's galrivan_extensions; it acts only in sessions whose config folder holds {@link #ON}. */
public class TestAddon implements GalriVanExtension {
    /**
     * The marker's file name, looked up in the Fabric config folder.
     */
    static final String ON = "galrivan_test_addon.on";

    @Override
    public Identifier identity() {
        return Identifier.fromNamespaceAndPath("galrivan_test", "addon");
    }

    @Override
    public void contribute(CatalogWriter writer, CatalogEnvironment environment) throws Exception {
        if (!Files.exists(FabricLoader.getInstance().getConfigDir().resolve(ON))) return;
        writer.showInCatalog(gem("Addon Gem"));
        // The policy returns false only for ContainerScreen instances, so the sidebar stays off
        // there and on everywhere else.
        GalriVanScreens.register(identity(), (screen, width, height) -> !(screen instanceof ContainerScreen));
        GalriVanScreens.register(Identifier.fromNamespaceAndPath("galrivan_test", "broken_policy"), (screen, width, height) -> {
            throw new IllegalStateException("policy broke");
        });
    }

    static ContentStack<ItemStack> gem(String name) {
        // The gem is a count-one diamond stack with a custom name, so searches and tooltips show
        // that name while the id stays minecraft:diamond.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("diamond")));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return ContentStack.of(GalriVanVanilla.ITEM, stack, 1);
    }

    /** Shows an item, then fails: none of it may reach the catalog. */
    public static final class Broken extends TestAddon {
        @Override
        public Identifier identity() {
            return Identifier.fromNamespaceAndPath("galrivan_test", "broken");
        }

        @Override
        public void contribute(CatalogWriter writer, CatalogEnvironment environment) throws Exception {
            if (!Files.exists(FabricLoader.getInstance().getConfigDir().resolve(ON))) return;
            writer.showInCatalog(gem("Broken Gem"));
            // The throw comes after showInCatalog, so the JobsTest search for "gem" showing one
            // diamond proves the shown gem was discarded.
            throw new IllegalStateException("addon broke");
        }
    }
}
