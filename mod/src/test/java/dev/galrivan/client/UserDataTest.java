package dev.galrivan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserDataTest {
    @TempDir Path config;

    /// The one file UserData saved in the config folder.
    private Path savedFile() throws IOException {
        try (var files = Files.list(config)) {
            List<Path> all = files.toList();
            assertEquals(1, all.size(), all.toString());
            return all.getFirst();
        }
    }

    @Test
    void savedToItsOwnFileAndReadBack() throws IOException {
        UserData data = UserData.load(config);
        data.toggleFavorite("minecraft:stick");
        data.toggleFavorite("minecraft:coal");
        data.toggleFavorite("minecraft:coal");
        data.markRecent("minecraft:torch");
        data.markRecent("minecraft:chest");
        data.markRecent("minecraft:torch");
        UserData.Preferences preferences = UserData.Preferences.defaults().withSide(UserData.SidebarSide.RIGHT)
                .withColumns(UserData.Columns.FIVE).withTooltips(false);
        data.updatePreferences(preferences);
        assertFalse(savedFile().getFileName().toString().equals("galrivan.json"));

        UserData back = UserData.load(config);
        assertTrue(back.isFavorite("minecraft:stick"));
        assertFalse(back.isFavorite("minecraft:coal"));
        assertEquals(0, back.recentRank("minecraft:torch"));
        assertEquals(1, back.recentRank("minecraft:chest"));
        assertEquals(preferences, back.preferences());
    }

    @Test
    void aMalformedFileKeepsTheDefaults() throws IOException {
        UserData.load(config).markRecent("minecraft:stick");
        Path file = savedFile();
        Files.writeString(file, "{\"recent\": [\"minecraft:stick\"], \"side\": ");
        UserData data = UserData.load(config);
        assertFalse(data.isRecent("minecraft:stick"));
        assertEquals(UserData.Preferences.defaults(), data.preferences());

        Files.writeString(file, "{\"side\": \"TOP\", \"columns\": \"FIVE\"}");
        assertEquals(UserData.Preferences.defaults().withColumns(UserData.Columns.FIVE), UserData.load(config).preferences());
    }
}
