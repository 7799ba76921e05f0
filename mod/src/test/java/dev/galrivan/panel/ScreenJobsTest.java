/*
 * Drives scripted client sessions through Host and Sessions, which send input commands as text and
 * return text frames. Assertions check those frames for drawn text and items at GUI coordinates,
 * check which screen each step opens, and read JSON values back from the config folder through
 * Play.stored. Each test starts from Play.joined with a loader name and the shared config folder,
 * so favourites and settings written by one host are read by the next host in the same test. Order
 * matters: keys go to the focused search field until Escape leaves it.
 */
package dev.galrivan.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static dev.galrivan.panel.Play.assertDrawn;

import dev.galrivan.Sessions;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Focus mode, recipe detail, "can make" and settings, on the three loaders. */
class ScreenJobsTest {
    /**
     * JUnit gives each test method a fresh folder, so stored favourites never carry from one test
     * into another; within one test, every host shares it.
     */
    @TempDir
    Path config;

    @Test
    void focusModeSearchChipsKeysAndInspector() throws Exception {
        Host host = Play.joined("forge", config);
        // "press K" alone opens nothing; the screen appears on the following "tick", so both
        // commands run together.
        assertTrue(Sessions.run(host, "press K", "tick").contains(Play.UI + "GalriVanScreen"));
        String frame = Sessions.run(host, "type planks", "press ESCAPE", "render");   // Escape leaves the field, not the screen
        // The query matches two items, and Birch Planks, first in the grid, is what the inspector
        // shows.
        assertEquals(Play.mc("birch_planks", "oak_planks"), Play.items(frame, 12, 76, 450, 340));
        assertDrawn(frame, "text 12 343 \"2 of 37 items\"", "text 495 88 \"Birch Planks\"", "text 464 117 \"Missing one ingredient\"");
        // RIGHT moves the selection from Birch Planks to Oak Planks, and F toggles it as a
        // favourite, so the inspector's button now offers removal.
        frame = Sessions.run(host, "press RIGHT", "press F", "render");
        assertDrawn(frame, "text 495 88 \"Oak Planks\"", "text 496 185 \"Remove favorite\"");
        assertEquals("[\"minecraft:oak_planks\"]", Play.stored(config, "favorites"));
        frame = Sessions.run(host, "click 190 55", "render");   // the Craftable chip
        // With the query still set, the Craftable chip narrows the two matches to Oak Planks
        // alone.
        assertEquals(Play.mc("oak_planks"), Play.items(frame, 12, 76, 450, 340));
        // Enter opens the recipe detail for the selected item.
        assertTrue(host.run("press ENTER").contains(Play.UI + "RecipeDetailScreen \"Recipes for Oak Planks\""));
        Sessions.run(host, "close", "press ESCAPE");   // init focused the field again; Escape leaves it
        // U opens the "Made with" screen for the selected item.
        assertTrue(host.run("press U").contains(Play.UI + "CraftableFromScreen \"Made with Oak Planks\""));
        host.run("close");
        assertTrue(host.run("click 616 20").contains(Play.UI + "GalriVanSettingsScreen"), "the settings button");

        // A 200x250 GUI draws five rows of six; the strip below them holds the undrawn sixth row.
        Host narrow = Host.start("forge", Path.of("target/classes"), Sessions.WORLD, config, 400, 500, 2,
                new PrintStream(OutputStream.nullOutputStream()));
        // 400x500 at scale 2 gives the 200x250 GUI; "tick 40" lets the join settle before K opens
        // the screen.
        Sessions.run(narrow, "join", "tick 40", "press K", "tick");
        // A right-click at y 211 lands in the undrawn strip, and the output holds no "screen:"
        // line, so nothing opened.
        assertFalse(narrow.run("click 22 211 1").contains("screen:"), "a click below the drawn rows");
        // Eleven pixels higher, the same right-click hits a drawn fifth-row cell and opens its
        // "Made with" screen.
        assertTrue(narrow.run("click 22 200 1").contains(Play.UI + "CraftableFromScreen \"Made with Raw Beef\""));
    }

    @Test
    void recipeDetailTabsLayoutsPagingAndIngredients() throws Exception {
        Host host = Play.joined("neoforge", config);
        // A double left-click on a panel item opens its recipe detail.
        String frame = Sessions.run(host, "open crafting", "click 500 150 0 double", "render");   // Iron Ingot in the panel
        // Page one of the two recipes is smelting in a furnace, with cook time and experience on
        // its own line.
        assertDrawn(frame, "text 183 76 \"Recipes for Iron Ingot\"", "text 201 115 \"Recipes (2)\"", "text 381 115 \"Uses (2)\"",
                "text 154 137 \"Smelting\"", "item 470 134 minecraft:furnace x1", "item 191 170 minecraft:raw_iron x1",
                "text 154 252 \"Ready to craft\"", "text 154 264 \"10.0s · 0.7 XP\"", "text 304 273 \"1 / 2\"");
        // RIGHT pages forward to the second recipe, made in a blast furnace.
        assertDrawn(Sessions.run(host, "press RIGHT", "render"), "item 470 134 minecraft:blast_furnace x1", "text 304 273 \"2 / 2\"");
        // Clicking an ingredient slot opens that ingredient's own detail screen.
        assertTrue(host.run("click 195 175").contains(Play.UI + "RecipeDetailScreen \"Recipes for Raw Iron\""));
        // Backspace returns to the Iron Ingot detail, as it does later for Stone.
        host.run("press BACKSPACE");

        frame = Sessions.run(host, "click 400 118", "render");   // the Uses tab: the stonecutter, a crafting grid
        assertDrawn(frame, "text 183 76 \"Uses of Iron Ingot\"", "text 154 137 \"Crafting\"", "item 195 158 minecraft:iron_ingot x1",
                "item 171 182 minecraft:stone x1", "item 219 182 minecraft:stone x1", "item 445 182 minecraft:stonecutter x1");
        // A left click on an ingredient shows its recipes; a right click shows its uses.
        assertTrue(host.run("click 175 185 1").contains(Play.UI + "RecipeDetailScreen \"Uses of Stone\""), "right-click: uses");
        // One notch of downward scroll pages forward, here to the second of Stone's two uses.
        assertDrawn(Sessions.run(host, "scroll 300 200 -1", "render"), "text 154 137 \"Stonecutting\"",
                "item 431 175 minecraft:stone_bricks x1", "text 304 273 \"2 / 2\"");
        // F in a detail screen favourites the item shown; the fresh config folder means Stone is
        // the only favourite.
        host.run("press F");
        assertEquals("[\"minecraft:stone\"]", Play.stored(config, "favorites"));
        assertTrue(host.run("press BACKSPACE").contains("RecipeDetailScreen \"Recipes for Iron Ingot\""), "back to its parent");

        // Leaves the Iron Ingot detail for the crafting screen before the panel is used again.
        Sessions.run(host, "press BACKSPACE", "tick");
        frame = Sessions.run(host, "click 418 206 0 double", "render");   // Netherite Sword
        // "Missing 3" counts the three smithing inputs the inventory lacks.
        assertDrawn(frame, "text 154 137 \"Smithing\"", "item 171 175 minecraft:netherite_upgrade_smithing_template x1",
                "item 199 175 minecraft:diamond_sword x1", "item 444 175 minecraft:netherite_sword x1", "text 154 252 \"Missing 3\"");
    }

    @Test
    void canMakeGroupsSortsAndOpensRecipes() {
        Host host = Play.joined("fabric", config);
        // Right-clicking a panel item opens the list of what it helps make.
        String frame = Sessions.run(host, "open crafting", "click 470 70 1", "render");   // right-click Oak Planks
        // The header counts the results and how many are ready now; each card shows either "Ready"
        // or how many ingredients are still missing.
        assertDrawn(frame, "text 68 27 \"Made with Oak Planks\"", "text 68 41 \"3 items · 1 ready\"",
                "text 55 83 \"Stick\"", "text 61 96 \"Ready\"", "text 203 83 \"Crafting Table\"", "text 209 96 \"Missing 1\"",
                "text 351 83 \"Chest\"", "text 357 96 \"Missing 5\"");
        // Clicking a card opens that result's recipe detail.
        assertTrue(host.run("click 200 90").contains(Play.UI + "RecipeDetailScreen \"Recipes for Crafting Table\""));
        // Backspace goes back to the "Made with" screen, not to the crafting screen.
        assertTrue(host.run("press BACKSPACE").contains(Play.UI + "CraftableFromScreen"));
        // This click leaves the "Made with" screen and returns to the crafting screen it came
        // from.
        assertTrue(host.run("click 600 36").contains("screen: net.minecraft.client.gui.screens.inventory.CraftingScreen"));
        frame = Sessions.run(host, "click 470 150 1", "render");   // Raw Iron: smelting and blasting make one output
        // Smelting and blasting both make Iron Ingot, which is listed once, so the header counts
        // one item.
        assertDrawn(frame, "text 68 41 \"1 items · 1 ready\"", "text 55 83 \"Iron Ingot\"");
    }

    @Test
    void settingsSavedAndReadBackByTheNextSession() throws Exception {
        Host host = Play.joined("fabric", config);
        // F favourites the selected Oak Log, and O opens the settings screen.
        String frame = Sessions.run(host, "open crafting", "press F", "press O", "render");   // favourite Oak Log first
        // These are the defaults: width 236 px, panel on the right.
        assertDrawn(frame, "text 32 82 \"Appearance\"", "text 32 118 \"Panel\"", "text 32 154 \"Behavior\"",
                "text 526 84 \"236 px\"", "text 529 172 \"Right\"");
        Sessions.run(host, "click 480 80", "click 600 168");   // width -10, side: next
        assertDrawn(Sessions.run(host, "scroll 300 150 -1", "render"), "text 523 260 \"Glacier\"");
        // The section rail at x 60 jumps to Behavior, where the click at 600 80 turns live updates
        // off.
        assertDrawn(Sessions.run(host, "click 60 150", "click 600 80", "render"), "text 184 75 \"Live updates\"", "text 535 84 \"Off\"");
        // Done returns to the crafting screen, and the stored values show the changes were saved.
        assertTrue(host.run("click 560 320").contains("CraftingScreen"), "Done");
        // 236 - 10 = 226, and one step of the side setting turns Right into Left.
        assertEquals("226 \"LEFT\" false", Play.stored(config, "panelWidth") + " " + Play.stored(config, "panelSide") + " "
                + Play.stored(config, "liveInventoryUpdates"));

        // A second host on another loader, reading the same config folder, shows the choices from
        // the first session.
        host = Play.joined("forge", config);
        frame = Sessions.run(host, "open crafting", "click 22 172", "render");   // the panel on the left; its Favourites rail
        // One favourite out of 37 items, saved in the first session.
        assertDrawn(frame, "text 46 45 \"Favorites\"", "text 198 45 \"1/37\"");
        assertEquals(Play.mc("oak_log"), Play.items(frame, 47, 59, 300, 293));
        assertDrawn(Sessions.run(host, "press O", "render"), "text 526 84 \"226 px\"", "text 532 172 \"Left\"");
        // This button brings back the default values, and the stored width shows they are written
        // at once.
        assertDrawn(Sessions.run(host, "click 80 320", "render"), "text 526 84 \"236 px\"", "text 529 172 \"Right\"");
        assertEquals("236", Play.stored(config, "panelWidth"));
    }
}
