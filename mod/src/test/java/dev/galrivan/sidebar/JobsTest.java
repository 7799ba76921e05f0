/*
 * Each test starts a Host for a loader with a temporary config folder, sends scripted commands,
 * and reads their text output: "screen:" lines, drawn text and item lines, overlays, and the log
 * captured from System.err. grid() turns a frame into the ordered ids in the left sidebar's grid,
 * and click coordinates follow the layout in the class comment. Files written to the config folder
 * before Sessions.start, such as user data or the TestAddon.ON marker, set up what the session
 * reads at start.
 */
package dev.galrivan.sidebar;

import static dev.galrivan.Sessions.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.galrivan.Sessions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.Host;

/// The recipe sync, catalog, extension and screen-policy API, sidebar, recipe browser and sidebar settings through
/// the start, on a 1280x720 window at GUI scale 2 (640x360) unless said otherwise.
/// Left sidebar: rail buttons at x 11..38 (All, Ready, Missing one, Favourites, Recent from y 15, 34 apart; settings at
/// y 318), search field at (100, 25), grid from (52, 42) in 31-pixel cells, its first cell at (60, 50).
class JobsTest {
    /**
     * In multiline mode, each match is one whole item line; the groups hold x, y and the id.
     */
    private static final Pattern ITEM = Pattern.compile("(?m)^item (\\d+) (\\d+) (\\S+) x\\d+$");
    private static final String BROWSER = "screen: dev.galrivan.client.RecipeBrowserScreen";
    private static final String CRAFTING = "screen: net.minecraft.client.gui.screens.inventory.CraftingScreen";

    @TempDir Path config;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void theLockedRecipeReachesTheBrowserThroughTheSync(String loader) {
        Host host = Sessions.start(loader, config);
        // "tick 140" lets the join finish and the sidebar attach; the first grid cell is then
        // clicked twice to open the browser.
        String out = run(host, "join", "tick 140", "open crafting", "click 100 25", "type spyglass", "click 60 50", "click 60 50", "render");
        // The spyglass recipe is locked: the recipe book lacks it, only the displays synced at login hold it.
        assertTrue(out.contains(BROWSER) && out.contains("\"Recipes (1)\"") && out.contains("\"Amethyst Shard\""), out);
    }

    @Test
    void fabricClientStartLoadsUserDataAndAttachesTheSidebarAfterJoin() throws IOException {
        // The favourites file is written before start, so the first load already holds Stick.
        Files.writeString(config.resolve("galrivan_sidebar.json"), "{\"favorites\": [\"minecraft:stick\"]}");
        // The property stays set only while the host starts; clearing it in finally keeps it out
        // of later tests even if start throws.
        System.setProperty("galrivan.smokeTest", "true");
        Host host;
        try {
            host = Sessions.start("fabric", config);
        } finally {
            System.clearProperty("galrivan.smokeTest");
        }
        String out = run(host, "join", "tick 140");
        assertTrue(out.contains("screen: net.minecraft.client.gui.screens.inventory.InventoryScreen"), out);
        // With rail buttons 34 apart from y 15, Favourites spans y 117 and up, so y 128 hits it
        // and the grid shows only Stick.
        assertEquals(List.of("minecraft:stick"), grid(run(host, "click 20 128", "render")));
    }

    @Test
    void catalogPrefersTheSyncedDisplaysAndIsBuiltOncePerSignature() {
        Host host = Sessions.start("fabric", config);
        // Opening a chest, closing it and opening crafting would rebuild the catalog on a
        // signature change; the log shows one generation.
        String log = stderr(() -> run(host, "join", "tick 140", "open chest", "close", "open crafting"));
        // split with limit -1 keeps trailing empty pieces, so length minus one equals the number
        // of times the phrase occurs.
        assertEquals(1, log.split("GalriVan catalog generation", -1).length - 1, log);
        assertTrue(log.contains("catalog generation 1: 19 processes, 7 families, 0 errors"), log);
        // The recipe book's bronze gear "pressing" display (a type the server can't send) is not listed. R: its recipes.
        String out = run(host, "click 100 25", "type bronze", "click 60 50", "render", "press R", "render");
        assertTrue(out.contains(BROWSER) && out.contains("\"Recipes (1)\""), out);
    }

    @Test
    void addonExtensionAddsAnItemAndAThrowingOneIsReported() throws IOException {
        // The marker must exist before start, because TestAddon checks for it on each contribute
        // call.
        Files.createFile(config.resolve(TestAddon.ON));
        Host host = Sessions.start("fabric", config);
        String log = stderr(() -> run(host, "join", "tick 140"));
        // Broken's failure is logged with its id and message, while the session keeps running.
        assertTrue(Pattern.compile("ERROR.*galrivan_test:broken.*addon broke").matcher(log).find(), log);
        // Only the addon's diamond, named "Addon Gem", matches "gem"; Broken Gem never reached the
        // catalog.
        assertEquals(List.of("minecraft:diamond"), grid(run(host, "open crafting", "click 100 25", "type gem", "render")));
        assertTrue(run(host, "move 60 50", "render").contains("tooltip \"Addon Gem"));
    }

    @Test
    void addonScreenPolicyKeepsTheSidebarOffAScreen() throws IOException {
        Files.createFile(config.resolve(TestAddon.ON));
        Host host = Sessions.start("fabric", config);
        run(host, "join", "tick 140");
        String chest = run(host, "open chest", "render");
        // The sidebar rail's icon at 14,18 is missing on the chest screen, where the addon's
        // policy turns the sidebar off.
        assertFalse(chest.contains("item 14 18 minecraft:compass"), chest);
        // Allowed by the first policy; the second throws and is ignored.
        String crafting = run(host, "open crafting", "render");
        assertTrue(crafting.contains("item 14 18 minecraft:compass"), crafting);
    }

    @Test
    void sidebarFavouritesSearchAndScrollbarDrag() {
        // 640x200: three rows a page, rail buttons 28 apart, scrollbar at x 269..277.
        Host host = Host.start("fabric", Path.of("target/classes"), Sessions.WORLD, config, 1280, 400, 2,
                new PrintStream(OutputStream.nullOutputStream()));
        // The right-click on the first chest-screen cell is what puts Amethyst Shard in
        // Favourites.
        run(host, "join", "tick 140", "open chest", "click 60 50 1");
        // With buttons 28 apart from y 15, Favourites starts at y 99, so y 105 selects it.
        assertEquals(List.of("minecraft:amethyst_shard"), grid(run(host, "click 20 105", "render")));
        // y 21 is the All button; "-birch" removes Birch Planks from the planks matches.
        assertEquals(List.of("minecraft:oak_planks"), grid(run(host, "click 20 21", "click 100 25", "type planks -birch", "render")));

        // The drag takes the scrollbar thumb at x 272, inside 269..277, from the top of the track
        // to its bottom.
        run(host, "open chest", "down 272 50", "drag 272 190");
        String frame = "";
        for (int i = 0; i < 20; i++) frame = host.run("render");
        // Page 2 of 2, with Torch in the grid, shows the drag reached the last page.
        assertTrue(frame.contains("\"2 / 2\"") && grid(frame).contains("minecraft:torch"), frame);
    }

    @Test
    void recipeBrowserTabsPagingIngredientsAndPlacement() {
        Host host = Sessions.start("fabric", config);
        String out = run(host, "join", "tick 140", "open crafting", "click 100 25", "type iron ingot", "click 60 50", "click 60 50", "render");
        assertTrue(out.contains("\"Recipes (2)\"") && out.contains("\"Uses (2)\"") && out.contains("\"Furnace\"") && out.contains("\"1 / 2\""), out);
        // Right-clicking the Raw Iron ingredient opens Raw Iron's own browser.
        out = run(host, "move 135 175", "render", "click 135 175 1", "render");
        assertTrue(out.contains(BROWSER) && out.contains("\"Raw Iron\""), out);
        // Escape returns to Iron Ingot, and O brings up its second recipe, the blast furnace one.
        out = run(host, "press ESCAPE", "press O", "render");
        assertTrue(out.contains("\"Iron Ingot\"") && out.contains("\"Blast Furnace\"") && out.contains("\"2 / 2\""), out);
        // The open station is a crafting table, so placing the blast furnace recipe is refused
        // with an overlay.
        assertTrue(run(host, "click 325 179 1").contains("overlay: Can't place for this station"));
        // Uses tab: the stonecutter (display 7), placed in the open crafting grid.
        out = run(host, "click 500 55", "click 325 179 1");
        // Display 7 is placed in container 1, and the crafting screen stays open.
        assertTrue(out.contains("place recipe: container=1 recipe=7") && out.contains(CRAFTING), out);
    }

    @Test
    void sidebarSettingsAppliedSavedAndUsedByTheNextSidebar() throws IOException {
        Host host = Sessions.start("fabric", config);
        // The settings button is at y 318, so y 330 opens the sidebar settings.
        run(host, "join", "tick 140", "open crafting", "click 20 330");
        String out = run(host, "click 200 120", "click 200 158 1", "render");   // left: forward, right: back
        assertTrue(out.contains("\"Right\"") && out.contains("text 457 155 \"6\""), out);
        // This click saves and closes the settings; the file is read back right after.
        out = run(host, "click 460 310", "render");
        String saved = Files.readString(config.resolve("galrivan_sidebar.json"));
        assertTrue(saved.contains("\"side\": \"RIGHT\"") && saved.contains("\"columns\": \"SIX\""), saved);
        // The crafting screen's new sidebar: rail on the right, six columns (the seventh item starts row two).
        assertTrue(out.contains(CRAFTING) && out.contains("item 604 18 minecraft:compass") && out.contains("item 405 76 minecraft:charcoal"), out);
    }

    @Test
    void statusFiltersFollowTheInventory() {
        Host host = Sessions.start("fabric", config);
        run(host, "join", "tick 140", "open crafting", "click 20 94");
        // y 94 falls in the Missing one button (83 and up), which lists the three items short of
        // one ingredient.
        assertEquals(List.of("minecraft:birch_planks", "minecraft:crafting_table", "minecraft:torch"), grid(run(host, "render")));
        run(host, "click 20 60");
        // y 60 is the Ready button (49 and up); its five items can be crafted from the inventory
        // now.
        assertEquals(List.of("tinkerbox:bronze_gear", "minecraft:furnace", "minecraft:oak_planks", "minecraft:stick", "minecraft:stonecutter"),
                grid(run(host, "render")));
        // One more oak plank turns Crafting Table from missing one into ready.
        assertTrue(grid(run(host, "give oak_planks 1", "render")).contains("minecraft:crafting_table"));
        // With an empty inventory, nothing is ready.
        assertEquals(List.of(), grid(run(host, "clear", "render")));
    }

    /// The items drawn in the left sidebar's grid.
    private static List<String> grid(String frame) {
        // Keeps only items with x from 52 up to 269 and y 40 or more; for example, the rail icon
        // at 14,18 is dropped, while the first cell at 60,50 is kept.
        List<String> ids = new ArrayList<>();
        Matcher m = ITEM.matcher(frame);
        while (m.find()) {
            int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
            if (x >= 52 && x < 270 && y >= 40) ids.add(m.group(3));
        }
        return ids;
    }

    /// What the log (slf4j-simple, on System.err) printed while the commands ran.
    private static String stderr(Runnable commands) {
        // System.err is swapped for an in-memory stream only while the commands run; restoring it
        // in finally keeps later output on the console even if a command throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            commands.run();
        } finally {
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }
}
