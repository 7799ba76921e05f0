/*
 * Drives the mod through the host's text commands and checks the lines a render prints, each
 * naming what was drawn and where. Each test starts a host on a loader with a temporary config
 * folder, mostly through Play.joined so the index warmup is already past. Alternative settings are
 * written as galrivan.json into a subfolder and take effect when a fresh host is started on it.
 */
package dev.galrivan.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static dev.galrivan.panel.Play.assertDrawn;

import dev.galrivan.Sessions;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** The shared index and the panel on container screens (default layout: panel x 400-636, grid x 408, rail x 604). */
class PanelJobsTest {
    @TempDir
    Path config;

    @Test
    void indexIsBuiltOnceTheRecipeBookIsStable() {
        Host host = Sessions.start("fabric", config);
        // Ten ticks after joining, the index is not built yet, so the counter reads zero; thirty
        // more ticks pass the build, and all 37 items count.
        Sessions.run(host, "join", "open crafting", "tick 10");
        assertTrue(host.run("render").contains("text 576 45 \"0/0\""), "still warming up");
        host.run("tick 30");
        assertTrue(host.run("render").contains("text 564 45 \"37/37\""), "every registered item");
        // K opens the mod's own screen, whose summary line gives the recipe and use counts for the
        // item typed.
        Sessions.run(host, "close", "press K", "tick");
        assertTrue(host.run("render").contains("text 464 131 \"0 recipes · 2 uses\""), "oak log: planks, and charcoal by #logs");
        host.run("type iron ingot");
        assertTrue(host.run("render").contains("text 464 131 \"2 recipes · 2 uses\""), "smelting + blasting; stonecutter + gear");
        Sessions.run(host, "close", "press K", "tick", "type spyglass");
        assertTrue(host.run("render").contains("text 464 131 \"0 recipes · 0 uses\""), "the locked recipe is not indexed");
    }

    @Test
    void panelShowsGridCountModeFooterAndActionsAsSet() throws Exception {
        Host host = Play.joined("forge", config);
        String frame = Sessions.run(host, "open chest", "tick", "move 439 339", "render");   // a tick past the first frame's 24
        // All 37 items fit in the grid at the default size.
        assertEquals(37, Play.grid(frame).size());
        assertEquals(Play.mc("oak_log", "birch_log", "oak_planks"), Play.grid(frame).subList(0, 3));
        // The hover at 439,339 shows the Recipes action's tooltip, while the footer describes oak
        // log, the first cell.
        assertDrawn(frame, "text 408 45 \"All items\"", "text 564 45 \"37/37\"", "item 408 298 minecraft:oak_log x1",
                "text 435 300 \"Oak Log\"", "text 436 311 \"No recipe\"", "tooltip \"Recipes (R)\"");

        Path other = Files.createDirectories(config.resolve("left"));
        Files.writeString(other.resolve("galrivan.json"), "{\"panelSide\": \"LEFT\", \"showFocusAction\": false}");
        // On the left-side config the title moves to x 46. With the focus action hidden, the same
        // action row hovered at 185,339 shows Settings.
        host = Play.joined("forge", other);
        frame = Sessions.run(host, "open chest", "move 185 339", "render");
        assertTrue(frame.contains("text 46 45 \"All items\""), "panel on the left");
        assertTrue(frame.contains("tooltip \"Settings\""), "four actions: settings moves into the focus action's place");
    }

    @Test
    void searchFieldFiltersAndRanksTheGrid() {
        Host host = Play.joined("fabric", config);
        // The click at 500,20 focuses the panel's search field, so the typing goes into it.
        Sessions.run(host, "open crafting", "click 500 20", "type plank");
        String frame = host.run("render");
        assertEquals(1, frame.lines().filter(line -> line.endsWith(" \"plank\"")).count(), "the panel's field draws the text once");
        assertEquals(Play.mc("birch_planks", "oak_planks"), Play.grid(frame));
        assertTrue(frame.contains("text 570 45 \"2/37\""), "no Stick, no other item");
        // Five backspaces erase "plank" before the tag and the negated craftable filter are typed;
        // of the two planks, only oak passes.
        for (int i = 0; i < 5; i++) host.run("press BACKSPACE");
        frame = Sessions.run(host, "type #planks !craftable", "render");
        assertEquals(Play.mc("oak_planks"), Play.grid(frame));
    }

    @Test
    void railModesClicksKeysButtonsWheelAndScrollbar() throws Exception {
        Host host = Play.joinedShort("fabric", config);   // 640x240: grid 6 x 4 of 7 rows; actions at y 205-233
        host.run("open crafting");
        // The rail's mode buttons sit at x 618; the clicks at y 106 and 139 each narrow the grid
        // to a different set.
        assertEquals(Play.mc("oak_planks", "stick", "stone", "stone_bricks", "furnace", "stonecutter", "charcoal", "iron_ingot",
                "cooked_beef", "tinkerbox:bronze_gear"), Play.grid(Sessions.run(host, "click 618 106", "render")));
        assertEquals(Play.mc("birch_planks", "crafting_table", "torch"), Play.grid(Sessions.run(host, "click 618 139", "render")));

        // The click at y 73 returns to All, so Stick can be selected by clicking its cell.
        Sessions.run(host, "click 618 73", "click 530 70", "press F");   // All; select Stick; favourite it
        assertEquals(Play.mc("stick"), Play.grid(Sessions.run(host, "click 618 172", "render")));
        // A left double-click on the Stick cell opens its recipes, and a right click opens its
        // uses. Viewing them puts Stick in the recent list checked below.
        assertTrue(host.run("click 418 68 0 double").contains(Play.UI + "RecipeDetailScreen \"Recipes for Stick\""));
        host.run("close");
        assertTrue(host.run("click 418 68 1").contains(Play.UI + "CraftableFromScreen \"Made with Stick\""));
        host.run("close");
        assertEquals(Play.mc("stick"), Play.grid(Sessions.run(host, "click 618 205", "render")), "recent");

        host.run("click 618 73");
        // Each shortcut key and each action button at y 219 must open its screen; closing between
        // steps returns to the panel.
        String[][] steps = {{"press R", "RecipeDetailScreen"}, {"press U", "CraftableFromScreen"}, {"press K", "GalriVanScreen"},
                {"press O", "GalriVanSettingsScreen"}, {"click 439 219", "RecipeDetailScreen"}, {"click 470 219", "CraftableFromScreen"},
                {"click 532 219", "GalriVanScreen"}, {"click 563 219", "GalriVanSettingsScreen"}};
        for (String[] step : steps) {
            assertTrue(host.run(step[0]).contains(Play.UI + step[1]), step[0]);
            host.run("close");
        }
        // The action at x 501 is the favourite toggle, so Stick leaves the favourites list.
        assertTrue(Play.grid(Sessions.run(host, "click 501 219", "click 618 172", "render")).isEmpty(), "favourite button: Stick off");

        host.run("click 618 73");
        // The host reports the wheel event as cancelled by the loader's event, and the grid still
        // scrolls two rows; settled waits out the smooth scroll.
        assertTrue(host.run("scroll 500 100 -1").contains("cancelled by the loader's event"));
        assertEquals("minecraft:smoker", Play.grid(Play.settled(host)).getFirst(), "two rows down");
        // A click near the scrollbar's bottom jumps to the last rows.
        host.run("click 597 171");
        assertEquals("minecraft:charcoal", Play.grid(Play.settled(host)).getFirst(), "scrollbar's end: last rows");
        // With the search field focused, R is typed as text instead of opening a screen.
        assertFalse(Sessions.run(host, "click 100 21", "type r", "press R").contains("screen:"), "R typed into the sidebar's search");
    }

    @Test
    void statusFollowsTheInventoryEveryTenTicks() throws Exception {
        Host host = Play.joined("fabric", config);
        // The plank is given after the search, and status is rechecked on a ten-tick cycle.
        Sessions.run(host, "open crafting", "click 500 20", "type crafting table", "give oak_planks 1", "tick 9");
        // Nine ticks fall short of the recheck, so the old status still shows; one more tick
        // updates it.
        assertTrue(host.run("render").contains("text 436 311 \"Missing one ingredient\""), "not rechecked yet");
        assertTrue(Sessions.run(host, "tick", "render").contains("text 436 311 \"Ready to craft\""));
        // After the inventory is cleared, the next recheck reports several ingredients missing.
        assertTrue(Sessions.run(host, "clear", "tick 10", "render").contains("text 436 311 \"Missing ingredients\""));
        Sessions.run(host, "close", "give oak_planks 4", "press K", "tick", "type crafting table");
        assertTrue(host.run("render").contains("text 464 117 \"Ready to craft\""), "focus mode from the world rechecks");

        Path off = Files.createDirectories(config.resolve("off"));
        Files.writeString(off.resolve("galrivan.json"), "{\"liveInventoryUpdates\": false}");
        host = Play.joined("fabric", off);
        // With live updates off, twenty ticks pass without the status picking up the new plank.
        Sessions.run(host, "open crafting", "click 500 20", "type crafting table", "give oak_planks 1", "tick 20");
        assertTrue(host.run("render").contains("text 436 311 \"Missing one ingredient\""), "live updates off");
    }
}
