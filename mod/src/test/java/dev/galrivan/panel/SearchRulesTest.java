/*
 * Exercises SearchQuery and SearchEngine directly, without a host session. Before each test, the
 * item catalog and recipe index are built from Play.inWorld's client, and preferences load from a
 * fresh temporary folder. search() runs the engine over them and returns ids in ranked order, so
 * assertions compare plain id lists built with Play.mc. Preferences changed in one test never
 * reach another, because each test has its own instance and its own folder.
 */
package dev.galrivan.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galrivan.client.config.GalriVanPreferences;
import dev.galrivan.client.data.ItemCatalog;
import dev.galrivan.client.data.RecipeIndex;
import dev.galrivan.client.model.CatalogEntry;
import dev.galrivan.client.model.DiscoveryMode;
import dev.galrivan.client.search.SearchEngine;
import dev.galrivan.client.search.SearchQuery;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SearchQuery's syntax and SearchEngine's ranking, filters and modes, on the default world's 37 items. */
class SearchRulesTest {
    /**
     * Both start empty and are filled in the BeforeEach method.
     */
    private final ItemCatalog catalog = new ItemCatalog();
    private final RecipeIndex recipes = new RecipeIndex();
    private GalriVanPreferences preferences;

    @BeforeEach
    void index(@TempDir Path config) throws Exception {
        Minecraft client = Play.inWorld();
        catalog.refresh(client);
        // Recipe-based filters and modes (!craftable, !missing, !recipes, CRAFTABLE, MISSING_ONE)
        // depend on this index.
        recipes.refresh(client, null);
        preferences = GalriVanPreferences.load(config);
    }

    private List<String> search(String query, DiscoveryMode mode) {
        // A new engine is made for each call, so no state carries from one query to the next.
        return new SearchEngine().search(catalog.entries(), query, mode, recipes, preferences).stream().map(CatalogEntry::id).toList();
    }

    @Test
    void queryParsing() {
        // Words are lowercased, a quoted phrase keeps its inner double space, @ marks a namespace,
        // # marks a tag, and ! marks a flag; the unknown !other and the bare @ and # add nothing.
        SearchQuery query = SearchQuery.parse("Oak \"Stone  Bricks\" @MineCraft #Planks !craftable !missing !fav !recipes !other @ #");
        assertEquals(List.of("oak", "stone  bricks"), query.terms());
        assertEquals(List.of("minecraft"), query.namespaces());
        assertEquals(List.of("planks"), query.tags());
        assertTrue(query.craftableOnly() && query.missingOneOnly() && query.favoritesOnly() && query.recipesOnly());

        // With flags alone, no text term is set and recipesOnly stays false.
        SearchQuery flags = SearchQuery.parse("!craftable !missing !fav");
        assertFalse(flags.recipesOnly(), "only !recipes sets it");
        assertFalse(flags.hasTextTerms());
        assertEquals(List.of("iron ing"), SearchQuery.parse("\"Iron Ing").terms(), "an unclosed quote runs to the end");
        // Namespace and tag filters count as text terms, while whitespace alone does not.
        assertTrue(SearchQuery.parse("#logs").hasTextTerms() && SearchQuery.parse("@tinkerbox").hasTextTerms());
        assertFalse(SearchQuery.parse(" \t ").hasTextTerms());
    }

    @Test
    void rankingExactThenPrefixWordStartContainedIdThenName() {
        // The exact match comes first, then prefix matches, then Cobblestone, which only contains
        // the word.
        assertEquals(Play.mc("stone", "stone_bricks", "stonecutter", "cobblestone"), search("stone", DiscoveryMode.ALL));
        // Matching ignores case; the three ingots, where "ing" starts a word, come before ids that
        // contain it mid-word.
        assertEquals(Play.mc("copper_ingot", "iron_ingot", "netherite_ingot", "crafting_table", "smithing_table",
                "netherite_upgrade_smithing_template"), search("ING", DiscoveryMode.ALL));
        // Word order does not matter; each word must appear in the item.
        assertEquals(Play.mc("oak_planks"), search("planks oak", DiscoveryMode.ALL), "every word must match");
        // The quoted phrase, space included, matches stone_bricks.
        assertEquals(Play.mc("stone_bricks"), search("\"stone bricks\"", DiscoveryMode.ALL));
    }

    @Test
    void filtersAndModes() {
        assertEquals(Play.mc("tinkerbox:bronze_gear"), search("@tinker", DiscoveryMode.ALL));
        // 36 of the 37 items are in the minecraft namespace; the other is the tinkerbox gear.
        assertEquals(36, search("@minecraft", DiscoveryMode.ALL).size());
        assertEquals(Play.mc("charcoal", "coal"), search("#coals", DiscoveryMode.ALL));
        assertTrue(search("#planks #logs", DiscoveryMode.ALL).isEmpty(), "every tag must match");
        assertEquals(Play.mc("birch_planks", "crafting_table", "torch"), search("!missing", DiscoveryMode.ALL));
        List<String> withRecipes = search("!recipes", DiscoveryMode.ALL);
        // 16 of the 37 items have a recipe in the index.
        assertEquals(16, withRecipes.size());
        assertTrue(withRecipes.contains("minecraft:chest") && !withRecipes.contains("minecraft:spyglass"), "blocked in, locked out");
        // Torch lacks one ingredient, so MISSING_ONE finds it and CRAFTABLE does not.
        assertEquals(Play.mc("torch"), search("torch", DiscoveryMode.MISSING_ONE));
        assertTrue(search("torch", DiscoveryMode.CRAFTABLE).isEmpty());

        preferences.toggleFavorite("minecraft:coal");
        preferences.markRecent("minecraft:stick");
        // Coal is marked recent after Stick, so RECENT lists Coal first.
        preferences.markRecent("minecraft:coal");
        assertEquals(Play.mc("coal"), search("!fav", DiscoveryMode.ALL));
        assertEquals(Play.mc("coal"), search("", DiscoveryMode.FAVORITES));
        assertEquals(Play.mc("coal", "stick"), search("", DiscoveryMode.RECENT), "most recent first");
        // A blank query in ALL mode returns the catalog's own list, in the same order.
        assertEquals(catalog.entries(), new SearchEngine().search(catalog.entries(), " ", DiscoveryMode.ALL, recipes, preferences));
    }
}
