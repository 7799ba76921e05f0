/*
 * Checks GalriVanPreferences, which keeps its values in galrivan.json in the given config folder.
 * Setters clamp values, marking recents and toggling favourites save to the file, and a fresh load
 * reads the file back. Raw JSON written by the test shows how reading clamps values, cuts lists
 * and recovers from a broken file.
 */
package dev.galrivan.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galrivan.client.config.GalriVanPreferences;
import dev.galrivan.client.config.PanelSide;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GalriVanPreferences: values clamped when set and when read, 24 recents at most, a malformed file. */
class PreferencesRulesTest {
    @TempDir
    Path config;

    @Test
    void valuesAreClampedWhenSetAndWhenRead() throws Exception {
        GalriVanPreferences preferences = GalriVanPreferences.load(config);
        // Setting clamps: width rises to 160, opacity drops to 80 and corner radius rises to 0; a
        // later 301 becomes 300.
        preferences.setPanelWidth(100);
        preferences.setOpacityPercent(95);
        preferences.setCornerRadius(-3);
        assertEquals("160 80 0", preferences.panelWidth() + " " + preferences.opacityPercent() + " " + preferences.cornerRadius());
        preferences.setPanelWidth(301);
        assertEquals(300, preferences.panelWidth());

        // Reading clamps too: width 9000 becomes 300, opacity -4 becomes 0 and radius 15 becomes
        // 14.
        Files.writeString(config.resolve("galrivan.json"), "{\"panelWidth\": 9000, \"opacityPercent\": -4, \"cornerRadius\": 15}");
        preferences = GalriVanPreferences.load(config);
        assertEquals("300 0 14", preferences.panelWidth() + " " + preferences.opacityPercent() + " " + preferences.cornerRadius());
    }

    @Test
    void recentKeepsTheLast24MostRecentFirst() throws Exception {
        GalriVanPreferences preferences = GalriVanPreferences.load(config);
        // After thirty marks the list holds item29 down to item6, with item5 already dropped.
        // Marking item10 again moves it to the front without duplicating it, so item29 shifts to
        // rank 1 and item6 stays last at rank 23.
        for (int i = 0; i < 30; i++) preferences.markRecent("test:item" + i);
        preferences.markRecent("test:item10");
        GalriVanPreferences read = GalriVanPreferences.load(config);
        assertEquals(0, read.recentRank("test:item10"), "marked again: first, once");
        assertEquals(1, read.recentRank("test:item29"));
        assertEquals(23, read.recentRank("test:item6"));
        assertEquals(-1, read.recentRank("test:item5"));

        String thirty = IntStream.range(0, 30).mapToObj(i -> "\"test:item" + i + "\"").collect(Collectors.joining(","));
        // A stored list is read in its own order and cut to its first 24 entries, so item23 ranks
        // 23 and item24 is gone.
        Files.writeString(config.resolve("galrivan.json"), "{\"recent\": [" + thirty + "]}");
        read = GalriVanPreferences.load(config);
        assertEquals(23, read.recentRank("test:item23"));
        assertEquals(-1, read.recentRank("test:item24"), "a longer stored list is cut on reading");
    }

    @Test
    void malformedFileLeavesDefaultsAndIsReplacedOnSave() throws Exception {
        // The JSON is truncated, so width 236, the right side and an empty favourites list remain.
        // Toggling a favourite saves a new file, which then loads.
        Files.writeString(config.resolve("galrivan.json"), "{\"favorites\": [\"minecraft:stick\", \"panelWidth\": 200");
        GalriVanPreferences preferences = GalriVanPreferences.load(config);
        assertEquals(236, preferences.panelWidth());
        assertEquals(PanelSide.RIGHT, preferences.panelSide());
        assertTrue(preferences.favorites().isEmpty());
        preferences.toggleFavorite("minecraft:coal");
        assertTrue(GalriVanPreferences.load(config).isFavorite("minecraft:coal"));
    }
}
