/*
 * Contributes vanilla content to a catalog build. It defines the item content type and seven
 * built-in station families, lists every registered item with its hover name as a search term,
 * defines one family per non-built-in recipe display type, and then publishes a process blueprint
 * for each display entry with a non-empty result. Each blueprint has one port per input slot
 * followed by a single produced port, plus string facts for grid size and display id, and for
 * furnace displays also cook time and experience. familyFor() and defineExternalFamilies() derive
 * the same family id for non-built-in types, so those blueprints land in families defined earlier
 * in contribute().
 */
package dev.galrivan.core;

import dev.galrivan.api.GalriVanApi;
import dev.galrivan.api.catalog.CatalogEnvironment;
import dev.galrivan.api.catalog.CatalogWriter;
import dev.galrivan.api.content.ContentStack;
import dev.galrivan.api.extension.GalriVanExtension;
import dev.galrivan.api.process.ProcessBlueprint;
import dev.galrivan.api.process.ProcessFamily;
import dev.galrivan.api.process.ProcessPort;
import dev.galrivan.api.process.ProcessRole;
import dev.galrivan.api.vanilla.GalriVanVanilla;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SmithingRecipeDisplay;
import net.minecraft.world.item.crafting.display.StonecutterRecipeDisplay;

/// Built-in GalriVan extension for vanilla items and recipe displays.
public final class VanillaCatalogExtension implements GalriVanExtension {
    /**
     * These are keys of the facts map attached to each blueprint, and their values are strings
     * from Integer.toString or Float.toString.
     */
    public static final Identifier WIDTH = GalriVanApi.id("fact/grid_width");
    public static final Identifier HEIGHT = GalriVanApi.id("fact/grid_height");
    public static final Identifier COOK_TICKS = GalriVanApi.id("fact/cook_ticks");
    public static final Identifier EXPERIENCE = GalriVanApi.id("fact/experience");
    public static final Identifier DISPLAY_ID = GalriVanApi.id("fact/display_id");

    @Override
    public Identifier identity() {
        return GalriVanApi.id("builtin/vanilla");
    }

    @Override
    public void contribute(CatalogWriter writer, CatalogEnvironment environment) {
        writer.defineContentType(GalriVanVanilla.ITEM);
        defineFamilies(writer);

        // Every registered item is listed, whether or not a recipe display mentions it.
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            if (stack.isEmpty()) continue;
            var content = ContentStack.of(GalriVanVanilla.ITEM, stack, 1L);
            writer.showInCatalog(content);
            writer.teachSearchTerm(content.key(), stack.getHoverName());
        }

        // External families are defined before any blueprint is published, so each family already
        // exists when a blueprint names it.
        defineExternalFamilies(writer, environment);

        for (RecipeDisplayEntry entry : environment.recipes()) {
            publishDisplay(writer, environment, entry);
        }
    }

    private static void defineExternalFamilies(CatalogWriter writer, CatalogEnvironment environment) {
        Map<Identifier, ProcessFamily> families = new LinkedHashMap<>();
        for (RecipeDisplayEntry entry : environment.recipes()) {
            RecipeDisplay display = entry.display();
            // Shaped, shapeless, furnace, stonecutter and smithing displays are skipped here
            // because they use the fixed families from defineFamilies().
            if (isBuiltInDisplay(display)) continue;
            Identifier typeId = BuiltInRegistries.RECIPE_DISPLAY.getKey(display.type());
            // A display type missing from the registry falls back to the galrivan unknown id, the
            // same fallback that familyFor() uses.
            if (typeId == null) typeId = GalriVanApi.id("unknown");
            Identifier familyId = GenericRecipeCatalogExtension.familyId(typeId);
            ItemStack station = display.craftingStation()
                    .resolveForFirstStack(environment.displayContext())
                    .copy();
            // The family's station is the first stack that the station slot resolves to, with a
            // count of at least 1. An empty result leaves the family without a station.
            Optional<ContentStack<?>> stationStack = station.isEmpty()
                    ? Optional.empty()
                    : Optional.of(ContentStack.of(
                            GalriVanVanilla.ITEM, station, Math.max(1, station.getCount())));
            // putIfAbsent keeps the station of the first entry of each type. The order is 1000
            // plus the number of families already collected, so the first external type gets 1000
            // and the second 1001.
            families.putIfAbsent(familyId, new ProcessFamily(
                    familyId,
                    GenericRecipeCatalogExtension.familyTitle(typeId),
                    stationStack,
                    1000 + families.size()));
        }
        families.values().forEach(writer::defineFamily);
    }

    private static boolean isBuiltInDisplay(RecipeDisplay display) {
        return display instanceof ShapedCraftingRecipeDisplay
                || display instanceof ShapelessCraftingRecipeDisplay
                || display instanceof FurnaceRecipeDisplay
                || display instanceof StonecutterRecipeDisplay
                || display instanceof SmithingRecipeDisplay;
    }

    /**
     * Returns false without publishing when the result resolves to an empty stack. Otherwise ports
     * follow input-slot order, and a slot with no non-empty stacks becomes a space port so that
     * later slots keep their positions. The produced port is always appended last.
     */
    static boolean publishDisplay(
            CatalogWriter writer, CatalogEnvironment environment, RecipeDisplayEntry entry) {
        RecipeDisplay display = entry.display();
        ItemStack output = display.result().resolveForFirstStack(environment.displayContext()).copy();
        if (output.isEmpty()) return false;

        List<SlotDisplay> inputSlots = inputs(display, entry);
        List<ProcessPort> ports = new ArrayList<>();
        for (SlotDisplay slot : inputSlots) {
            List<ItemStack> stacks = slot.resolveForStacks(environment.displayContext());
            if (stacks.isEmpty()) {
                ports.add(ProcessPort.space());
                continue;
            }
            List<ContentStack<?>> alternatives = new ArrayList<>();
            for (ItemStack stack : stacks) {
                if (!stack.isEmpty()) {
                    // Each non-empty stack becomes one alternative for the slot, with a count of
                    // at least 1.
                    alternatives.add(ContentStack.of(
                            GalriVanVanilla.ITEM, stack, Math.max(1, stack.getCount())));
                }
            }
            ports.add(alternatives.isEmpty()
                    ? ProcessPort.space()
                    : new ProcessPort(ProcessRole.CONSUMED, alternatives));
        }
        ports.add(ProcessPort.one(ProcessRole.PRODUCED, ContentStack.of(
                GalriVanVanilla.ITEM, output, Math.max(1, output.getCount()))));

        Identifier familyId = familyFor(display, environment);
        Map<Identifier, String> facts = new LinkedHashMap<>();
        int width = width(display, inputSlots.size());
        int height = height(display, inputSlots.size(), width);
        facts.put(WIDTH, Integer.toString(width));
        facts.put(HEIGHT, Integer.toString(height));
        // The same display id index also forms the process id, as display/ followed by the index.
        facts.put(DISPLAY_ID, Integer.toString(entry.id().index()));

        if (display instanceof FurnaceRecipeDisplay furnace) {
            facts.put(COOK_TICKS, Integer.toString(furnace.duration()));
            facts.put(EXPERIENCE, Float.toString(furnace.experience()));
        }

        Identifier processId = GalriVanApi.id("display/" + entry.id().index());
        // The fifth argument is true when the display has at least one input slot, and the sixth
        // is true only for shaped or shapeless crafting.
        writer.publishBlueprint(new ProcessBlueprint(
                processId,
                familyId,
                ports,
                facts,
                !inputSlots.isEmpty(),
                display instanceof ShapedCraftingRecipeDisplay
                        || display instanceof ShapelessCraftingRecipeDisplay));
        return true;
    }

    /**
     * Smithing always yields three slots in template, base, addition order. Display types not
     * matched here fall back to the entry's crafting requirements, or to no inputs when it has
     * none.
     */
    private static List<SlotDisplay> inputs(RecipeDisplay display, RecipeDisplayEntry entry) {
        if (display instanceof ShapedCraftingRecipeDisplay shaped) return shaped.ingredients();
        if (display instanceof ShapelessCraftingRecipeDisplay shapeless) return shapeless.ingredients();
        if (display instanceof FurnaceRecipeDisplay furnace) return List.of(furnace.ingredient());
        if (display instanceof StonecutterRecipeDisplay stonecutter) return List.of(stonecutter.input());
        if (display instanceof SmithingRecipeDisplay smithing) {
            return List.of(smithing.template(), smithing.base(), smithing.addition());
        }
        return entry.craftingRequirements()
                .map(values -> values.stream().map(Ingredient::display).toList())
                .orElseGet(List::of);
    }

    /**
     * Shaped grids use their own width and smithing is laid out three wide. Every other display is
     * 2 wide for up to four inputs and 3 wide beyond that; for example, a furnace's single input
     * gives 2 and nine shapeless ingredients give 3.
     */
    private static int width(RecipeDisplay display, int inputs) {
        if (display instanceof ShapedCraftingRecipeDisplay shaped) return shaped.width();
        if (display instanceof SmithingRecipeDisplay) return 3;
        return Math.min(3, Math.max(1, inputs <= 4 ? 2 : 3));
    }

    /**
     * The height is the input count divided by the width, rounded up and never below 1. For
     * example, 5 inputs at width 3 give (5+2)/3 = 2 rows, and 0 inputs give 1.
     */
    private static int height(RecipeDisplay display, int inputs, int width) {
        if (display instanceof ShapedCraftingRecipeDisplay shaped) return shaped.height();
        return Math.max(1, (inputs + width - 1) / width);
    }

    /**
     * Furnace displays are told apart by the first stack their station resolves to. A station
     * matching none of the checked items, or an empty one, counts as smelting.
     */
    private static Identifier familyFor(RecipeDisplay display, CatalogEnvironment environment) {
        if (display instanceof ShapedCraftingRecipeDisplay || display instanceof ShapelessCraftingRecipeDisplay) {
            return GalriVanVanilla.CRAFTING;
        }
        if (display instanceof StonecutterRecipeDisplay) return GalriVanVanilla.STONECUTTING;
        if (display instanceof SmithingRecipeDisplay) return GalriVanVanilla.SMITHING;
        if (display instanceof FurnaceRecipeDisplay) {
            ItemStack station =
                    display.craftingStation().resolveForFirstStack(environment.displayContext());
            if (station.is(Items.BLAST_FURNACE)) return GalriVanVanilla.BLASTING;
            if (station.is(Items.SMOKER)) return GalriVanVanilla.SMOKING;
            if (station.is(Items.CAMPFIRE) || station.is(Items.SOUL_CAMPFIRE)) return GalriVanVanilla.CAMPFIRE;
            return GalriVanVanilla.SMELTING;
        }
        // Other display types use the same id derivation as defineExternalFamilies(), so their
        // blueprints join the families defined there.
        Identifier typeId = BuiltInRegistries.RECIPE_DISPLAY.getKey(display.type());
        return GenericRecipeCatalogExtension.familyId(
                typeId == null ? GalriVanApi.id("unknown") : typeId);
    }

    /**
     * Order values run from 0 to 60 in steps of 10, below the range of 1000 and up given to
     * external families.
     */
    private static void defineFamilies(CatalogWriter writer) {
        writer.defineFamily(family(GalriVanVanilla.CRAFTING, "screen.galrivan.station.crafting", Items.CRAFTING_TABLE, 0));
        writer.defineFamily(family(GalriVanVanilla.SMELTING, "screen.galrivan.station.furnace", Items.FURNACE, 10));
        writer.defineFamily(family(GalriVanVanilla.BLASTING, "screen.galrivan.station.blast_furnace", Items.BLAST_FURNACE, 20));
        writer.defineFamily(family(GalriVanVanilla.SMOKING, "screen.galrivan.station.smoker", Items.SMOKER, 30));
        writer.defineFamily(family(GalriVanVanilla.CAMPFIRE, "screen.galrivan.station.campfire", Items.CAMPFIRE, 40));
        writer.defineFamily(family(GalriVanVanilla.STONECUTTING, "screen.galrivan.station.stonecutter", Items.STONECUTTER, 50));
        writer.defineFamily(family(GalriVanVanilla.SMITHING, "screen.galrivan.station.smithing", Items.SMITHING_TABLE, 60));
    }

    /**
     * The station is a single item of the given type, and the title is a translatable component
     * built from the key.
     */
    private static ProcessFamily family(Identifier id, String key, Item station, int order) {
        return new ProcessFamily(
                id,
                Component.translatable(key),
                ContentStack.of(GalriVanVanilla.ITEM, new ItemStack(station), 1L),
                order);
    }
}
