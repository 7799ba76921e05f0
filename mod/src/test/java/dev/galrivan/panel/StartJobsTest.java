/*
 * Runs one script per loader name: join, press the Open key, tick, then open the crafting screen
 * and check that the panel draws, takes the scroll wheel and answers a key; the failing message
 * names the hook that is missing.
 */
package dev.galrivan.panel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galrivan.Sessions;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import standin.Host;

/** Fabric, Forge and NeoForge: each entry point registers the Open key and the tick, screen-init, render, key and scroll hooks. */
class StartJobsTest {
    @ParameterizedTest(name = "{0}")
    @ValueSource(strings = {"fabric", "forge", "neoforge"})
    void entryPointRegistersOpenKeyAndPanelHooks(String loader, @TempDir Path config) {
        Host host = Play.joined(loader, config);
        // The key press only records a click; the screen opens on the next tick.
        assertFalse(host.run("press K").contains("screen:"), "the key only counts a click");
        assertTrue(host.run("tick").contains(Play.UI + "GalriVanScreen \"All Items View\""), "the tick hook opens focus mode");

        Sessions.run(host, "close", "open crafting");
        // "37/37" is the panel's count of shown items over all items, with no query set.
        assertTrue(host.run("render").contains("text 564 45 \"37/37\""), "screen-init and render hooks draw the panel");
        assertTrue(host.run("scroll 500 100 -1").contains("cancelled by the loader's event"), "the scroll hook takes the wheel");
        assertTrue(host.run("press R").contains(Play.UI + "RecipeDetailScreen \"Recipes for Oak Log\""), "the key hook");
    }
}
