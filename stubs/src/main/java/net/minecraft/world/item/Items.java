// Stand-in for Minecraft 26.x: the vanilla items this project names; standin.World registers them.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Items {
    private static final Map<Identifier, Item> BY_ID = new HashMap<>();
    private static final Map<Identifier, Item> CONSTANTS = new LinkedHashMap<>();
    public static final Item AIR = of("air");
    public static final Item BLAST_FURNACE = of("blast_furnace");
    public static final Item CAMPFIRE = of("campfire");
    public static final Item CHEST = of("chest");
    public static final Item CLOCK = of("clock");
    public static final Item COMPASS = of("compass");
    public static final Item CRAFTING_TABLE = of("crafting_table");
    public static final Item FURNACE = of("furnace");
    public static final Item KNOWLEDGE_BOOK = of("knowledge_book");
    public static final Item NETHER_STAR = of("nether_star");
    public static final Item SMITHING_TABLE = of("smithing_table");
    public static final Item SMOKER = of("smoker");
    public static final Item SOUL_CAMPFIRE = of("soul_campfire");
    public static final Item SPYGLASS = of("spyglass");
    public static final Item STONECUTTER = of("stonecutter");

    private Items() {}

    private static Item of(String path) { return CONSTANTS.computeIfAbsent(Identifier.withDefaultNamespace(path), Items::standinItem); }

    /** Minecraft's own items, which every world has. */
    public static Map<Identifier, Item> standinConstants() { return CONSTANTS; }

    /** The one Item object of an id (an Items constant when there is one). */
    public static synchronized Item standinItem(Identifier id) { return BY_ID.computeIfAbsent(id, Item::new); }
}
