/*
 * Checks that CatalogCompiler merges catalog entries from several extensions into one list. The
 * Extension record wraps a lambda Body as a GalriVanExtension, each accept runs one extension's
 * writes, and finish returns the snapshot whose catalog content is compared by key. The world's
 * items are installed once beforehand so registry lookups find stick and coal.
 */
package dev.galrivan.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.galrivan.Sessions;
import dev.galrivan.api.catalog.CatalogEnvironment;
import dev.galrivan.api.catalog.CatalogSnapshot;
import dev.galrivan.api.catalog.CatalogWriter;
import dev.galrivan.api.content.ContentStack;
import dev.galrivan.api.extension.GalriVanExtension;
import dev.galrivan.api.vanilla.GalriVanVanilla;

import java.io.IOException;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.World;

class CatalogCompilerTest {
    /**
     * Declared to throw so that lambdas match contribute, which may throw as well.
     */
    interface Body {
        void write(CatalogWriter writer) throws Exception;
    }

    record Extension(String name, Body body) implements GalriVanExtension {
        @Override public Identifier identity() { return Identifier.fromNamespaceAndPath("test", name); }
        @Override public void contribute(CatalogWriter writer, CatalogEnvironment environment) throws Exception { body.write(writer); }
    }

    @BeforeAll
    static void items() throws IOException {
        World.load(Sessions.WORLD).install();
    }

    private static ContentStack<ItemStack> item(String path, int amount) {
        return ContentStack.of(GalriVanVanilla.ITEM, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path))), amount);
    }

    private static List<Object> keys(CatalogSnapshot snapshot) {
        // Compares by key only, so the amount a stack was shown with plays no part.
        return snapshot.catalogContent().stream().map(content -> (Object) content.key()).toList();
    }

    @Test
    void anItemShownTwiceIsOneEntry() {
        ItemStack named = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("stick")));
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Wand"));
        CatalogCompiler compiler = new CatalogCompiler(1, null);
        compiler.accept(new Extension("a", writer -> {
            writer.showInCatalog(item("stick", 1));
            writer.showInCatalog(item("coal", 1));
            // The same stick shown twice within one extension, and again as four from another,
            // yields one entry at its first position. The stick given a custom name differs in its
            // components and gets its own entry after coal.
            writer.showInCatalog(item("stick", 1));
        }));
        compiler.accept(new Extension("b", writer -> {
            writer.showInCatalog(item("stick", 4));
            writer.showInCatalog(ContentStack.of(GalriVanVanilla.ITEM, named, 1));
        }));
        assertEquals(List.of(item("stick", 1).key(), item("coal", 1).key(), ContentStack.of(GalriVanVanilla.ITEM, named, 1).key()),
                keys(compiler.finish()));
    }
}
