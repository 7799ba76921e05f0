/*
 * Checks how UserData reads a damaged save. A first load plus markRecent makes it write its single
 * file, which the test then overwrites with broken or unusual JSON before loading again.
 */
package dev.galrivan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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
        // Requiring exactly one file lets the test overwrite whatever name UserData chose; the try
        // block closes the directory stream.
        try (var files = Files.list(config)) {
            List<Path> all = files.toList();
            assertEquals(1, all.size(), all.toString());
            return all.getFirst();
        }
    }

    @Test
    void aMalformedFileKeepsTheDefaults() throws IOException {
        UserData.load(config).markRecent("minecraft:stick");
        Path file = savedFile();
        // The JSON is truncated: even the well-formed recent list before the cut is dropped, and
        // every preference stays at its default.
        Files.writeString(file, "{\"recent\": [\"minecraft:stick\"], \"side\": ");
        UserData data = UserData.load(config);
        assertFalse(data.isRecent("minecraft:stick"));
        assertEquals(UserData.Preferences.defaults(), data.preferences());

        // With well-formed JSON, columns is read while side stays at its default.
        Files.writeString(file, "{\"side\": \"TOP\", \"columns\": \"FIVE\"}");
        assertEquals(UserData.Preferences.defaults().withColumns(UserData.Columns.FIVE), UserData.load(config).preferences());
    }
}
