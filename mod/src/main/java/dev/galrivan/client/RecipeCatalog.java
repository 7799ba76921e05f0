/*
 * Builds client-side recipe views from a shared catalog snapshot and judges whether the player can
 * craft them in the open container screen. acquire hands out one catalog per snapshot generation,
 * and the constructor indexes the player's recipe book entries by display index. recipes and uses
 * fetch the processes that make or consume an item, turn them into item-only View records, drop
 * lookalikes and memoize the lists per content key. evaluationContext gathers inventory counts and
 * a stacked-contents matcher, which status and isCraftableNow read to rank recipes as ready,
 * missing one ingredient or blocked, while resolveIngredients picks concrete stacks per slot.
 */
package dev.galrivan.client;

import dev.galrivan.GalriVanLog;
import dev.galrivan.api.catalog.CatalogSnapshot;
import dev.galrivan.api.content.ContentKey;
import dev.galrivan.api.content.ContentStack;
import dev.galrivan.api.process.ProcessBlueprint;
import dev.galrivan.api.process.ProcessFamily;
import dev.galrivan.api.process.ProcessPort;
import dev.galrivan.api.process.ProcessRole;
import dev.galrivan.api.vanilla.GalriVanVanilla;
import dev.galrivan.core.ChoiceResolver;
import dev.galrivan.core.GalriVanCatalogService;
import dev.galrivan.core.VanillaCatalogExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public final class RecipeCatalog {
    /**
     * status returns READY as soon as any recipe passes the recipe book craft check, MISSING_ONE
     * when some grid-eligible recipe lacks a count of one, BLOCKED otherwise, and NONE when there
     * are no recipes or no player or level.
     */
    public enum Status { READY, MISSING_ONE, BLOCKED, NONE }

    /**
     * Chosen from the family id by station(); any family outside the seven listed ids maps to
     * UNKNOWN.
     */
    public enum Station {
        CRAFTING,
        FURNACE,
        BLAST_FURNACE,
        SMOKER,
        CAMPFIRE,
        STONECUTTER,
        SMITHING,
        UNKNOWN
    }

    /**
     * selected and ready run parallel to the view's ingredient list, one entry per input slot; the
     * compact constructor copies each stack and freezes both lists so later edits by the caller
     * cannot reach the record.
     */
    public record IngredientResolution(List<ItemStack> selected, List<Boolean> ready, int missing) {
        public IngredientResolution {
            selected = selected.stream().map(ItemStack::copy).toList();
            ready = List.copyOf(ready);
        }
    }

    public record EvaluationContext(
            AbstractContainerScreen<?> screen,
            Map<Item, Integer> inventory,
            StackedItemContents matcher
    ) {
        /**
         * The inventory map is copied here, while the matcher is kept as the same object the
         * caller passed in.
         */
        public EvaluationContext {
            inventory = Map.copyOf(inventory);
        }
    }

    public record View(
            Identifier id,
            ItemStack output,
            List<List<ItemStack>> ingredients,
            int width,
            int height,
            Identifier familyId,
            Station station,
            ItemStack stationIcon,
            Component stationName,
            int cookTime,
            float experience
    ) {
        /**
         * Stacks and the component are mutable, so the record keeps its own copies.
         */
        public View {
            output = output.copy();
            stationIcon = stationIcon.copy();
            stationName = stationName.copy();
        }
    }

    /**
     * Pairs a catalog with the generation it was built from, so one volatile read yields a
     * matching pair.
     */
    private record Shared(long generation, RecipeCatalog catalog) {}

    /**
     * Volatile so the lock-free fast path in acquire sees a Shared published by another thread.
     */
    private static volatile Shared shared;

    private final Minecraft client;
    private final CatalogSnapshot snapshot;
    /**
     * Both caches have no eviction; they live as long as this catalog instance, which is replaced
     * on a new generation or after clearCache.
     */
    private final Map<ContentKey, List<View>> recipeCache = new HashMap<>();
    private final Map<ContentKey, List<View>> useCache = new HashMap<>();
    /**
     * Keyed by recipe book display index and filled once in the constructor; display() reads it to
     * tie a View back to its recipe book entry.
     */
    private final Map<Integer, RecipeDisplayEntry> displays = new HashMap<>();

    /**
     * Double-checked locking: the fast path compares generations without a lock, and on a mismatch
     * the check is repeated under the class lock so two threads do not both build and publish a
     * catalog for the same generation.
     */
    public static RecipeCatalog acquire(Minecraft client) {
        CatalogSnapshot snapshot = GalriVanCatalogService.get().snapshot(client);
        Shared current = shared;
        if (current != null && current.generation() == snapshot.generation()) return current.catalog();
        synchronized (RecipeCatalog.class) {
            current = shared;
            if (current == null || current.generation() != snapshot.generation()) {
                current = new Shared(snapshot.generation(), new RecipeCatalog(client, snapshot));
                shared = current;
            }
            return current.catalog();
        }
    }

    /**
     * Dropping the shared pair makes the next acquire rebuild even when the snapshot generation
     * has not changed.
     */
    public static void clearCache() {
        shared = null;
    }

    private RecipeCatalog(Minecraft client, CatalogSnapshot snapshot) {
        long started = System.nanoTime();
        this.client = client;
        this.snapshot = snapshot;
        // With no player the display map stays empty, so display() finds nothing and no view
        // passes the grid or craft checks.
        if (client.player != null) {
            for (RecipeCollection collection : client.player.getRecipeBook().getCollections()) {
                for (RecipeDisplayEntry display : collection.getRecipes()) {
                    // putIfAbsent keeps the first entry seen when two collections hold the same
                    // display index.
                    displays.putIfAbsent(display.id().index(), display);
                }
            }
        }
        GalriVanLog.LOGGER.info(
                "GalriVan UI recipe adapter attached to catalog generation {} in {} ms",
                snapshot.generation(),
                (System.nanoTime() - started) / 1_000_000L
        );
    }

    /**
     * Converts snapshot processes into views, skipping any that cannot be shown with items alone.
     */
    private List<View> convert(List<ProcessBlueprint> processes) {
        List<View> result = new ArrayList<>();
        Set<String> visibleRecipes = new LinkedHashSet<>();
        for (ProcessBlueprint process : processes) {
            ItemStack output = primaryItemOutput(process);
            // Processes whose produced outputs hold no item choice are dropped entirely.
            if (output.isEmpty()) continue;
            List<List<ItemStack>> ingredients = new ArrayList<>();
            boolean supported = true;
            for (ProcessPort input : process.inputs()) {
                // A SPACE input becomes an empty choice list so later slots keep their grid
                // positions.
                if (input.role() == ProcessRole.SPACE) {
                    ingredients.add(List.of());
                    continue;
                }
                List<ItemStack> choices = itemChoices(input);
                // An input with no choices or with any non-item choice makes the whole process
                // unsupported, and it is skipped.
                if (choices.isEmpty()) {
                    supported = false;
                    break;
                }
                ingredients.add(choices);
            }
            if (!supported) continue;
            // Without a WIDTH fact the width falls back to the slot count, at least 1; three
            // ingredients with no facts give a 3x1 view.
            int width = intFact(process, VanillaCatalogExtension.WIDTH, Math.max(1, ingredients.size()));
            int height = intFact(process, VanillaCatalogExtension.HEIGHT, 1);
            int cookTime = intFact(process, VanillaCatalogExtension.COOK_TICKS, 0);
            float experience = floatFact(process, VanillaCatalogExtension.EXPERIENCE, 0.0F);
            // The family can be absent, in which case the title falls back to the family id text
            // and the icon to a knowledge book.
            ProcessFamily family = snapshot.families().get(process.familyId());
            View view = new View(
                    process.id(),
                    output,
                    List.copyOf(ingredients),
                    width,
                    height,
                    process.familyId(),
                    station(process.familyId()),
                    stationIcon(family),
                    family == null ? Component.literal(process.familyId().toString()) : family.title(),
                    cookTime,
                    experience
            );
            // Skip recipes that would look identical to one already listed
            if (visibleRecipes.add(visualSignature(view))) result.add(view);
        }
        // Returned immutable because the same list is handed out again from the caches.
        return List.copyOf(result);
    }

    /**
     * Ingredient slot order is part of the signature, but choices within a slot are sorted, so
     * reordered alternatives still match; the recipe id is left out, so distinct recipes that
     * render the same collapse to the first one seen.
     */
    static String visualSignature(View recipe) {
        StringBuilder signature = new StringBuilder(192)
                .append(recipe.familyId())
                .append('|')
                .append(recipe.width())
                .append('x')
                .append(recipe.height())
                .append('|')
                .append(recipe.cookTime())
                .append('|')
                .append(recipe.experience())
                .append('|')
                .append(itemSignature(recipe.output()));
        for (List<ItemStack> choices : recipe.ingredients()) {
            signature.append("|[");
            choices.stream()
                    .map(RecipeCatalog::itemSignature)
                    .sorted()
                    .forEach(choice -> signature.append(choice).append(','));
            signature.append(']');
        }
        return signature.toString();
    }

    /**
     * Count and component patch are both included, so stacks that differ only in components give
     * different signatures.
     */
    private static String itemSignature(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + "@" + stack.getCount()
                + "#" + stack.getComponentsPatch();
    }

    /**
     * Falls back to a knowledge book when the family has no station or its station is not an item
     * stack.
     */
    private static ItemStack stationIcon(ProcessFamily family) {
        if (family == null || family.station().isEmpty()) return new ItemStack(Items.KNOWLEDGE_BOOK);
        ContentStack<?> station = family.station().get();
        Object value = station.value();
        if (!station.type().id().equals(GalriVanVanilla.ITEM.id()) || !(value instanceof ItemStack stack)) {
            return new ItemStack(Items.KNOWLEDGE_BOOK);
        }
        return stack.copy();
    }

    /**
     * Takes the first item choice of the first PRODUCED port that has one; the amount is clamped
     * to the max stack size, so an amount of 100 on a 64-stack item gives a count of 64.
     */
    private static ItemStack primaryItemOutput(ProcessBlueprint process) {
        for (ProcessPort output : process.outputs()) {
            if (output.role() != ProcessRole.PRODUCED) continue;
            for (ContentStack<?> choice : output.choices()) {
                Object value = choice.value();
                if (!choice.type().id().equals(GalriVanVanilla.ITEM.id()) || !(value instanceof ItemStack stack)) continue;
                ItemStack result = stack.copy();
                result.setCount((int) Math.min(result.getMaxStackSize(), choice.amount()));
                return result;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns an empty list at the first non-item choice, and for a port without choices, which
     * convert treats as unsupported.
     */
    private static List<ItemStack> itemChoices(ProcessPort port) {
        List<ItemStack> result = new ArrayList<>();
        for (ContentStack<?> choice : port.choices()) {
            Object value = choice.value();
            if (!choice.type().id().equals(GalriVanVanilla.ITEM.id()) || !(value instanceof ItemStack stack)) return List.of();
            ItemStack copy = stack.copy();
            copy.setCount((int) Math.min(copy.getMaxStackSize(), choice.amount()));
            result.add(copy);
        }
        return List.copyOf(result);
    }

    /**
     * A missing fact parses the fallback's own text; an unparseable one such as "abc" is caught
     * and the fallback returned.
     */
    private static int intFact(ProcessBlueprint process, Identifier key, int fallback) {
        try { return Integer.parseInt(process.facts().getOrDefault(key, Integer.toString(fallback))); }
        catch (NumberFormatException ignored) { return fallback; }
    }

    private static float floatFact(ProcessBlueprint process, Identifier key, float fallback) {
        try { return Float.parseFloat(process.facts().getOrDefault(key, Float.toString(fallback))); }
        catch (NumberFormatException ignored) { return fallback; }
    }

    private static Station station(Identifier familyId) {
        if (familyId.equals(GalriVanVanilla.CRAFTING)) return Station.CRAFTING;
        if (familyId.equals(GalriVanVanilla.SMELTING)) return Station.FURNACE;
        if (familyId.equals(GalriVanVanilla.BLASTING)) return Station.BLAST_FURNACE;
        if (familyId.equals(GalriVanVanilla.SMOKING)) return Station.SMOKER;
        if (familyId.equals(GalriVanVanilla.CAMPFIRE)) return Station.CAMPFIRE;
        if (familyId.equals(GalriVanVanilla.STONECUTTING)) return Station.STONECUTTER;
        if (familyId.equals(GalriVanVanilla.SMITHING)) return Station.SMITHING;
        return Station.UNKNOWN;
    }

    /**
     * The first lookup for a key converts snapshot.sources and later calls return the cached list.
     */
    public List<View> recipes(ItemStack output) {
        var key = ContentStack.of(GalriVanVanilla.ITEM, output, 1L).key();
        return recipeCache.computeIfAbsent(key, ignored -> convert(snapshot.sources(key)));
    }

    public List<View> uses(ItemStack input) {
        var key = ContentStack.of(GalriVanVanilla.ITEM, input, 1L).key();
        return useCache.computeIfAbsent(key, ignored -> convert(snapshot.uses(key)));
    }

    public EvaluationContext evaluationContext(AbstractContainerScreen<?> screen) {
        // Inventory is added before the crafting grid slots, so items already placed in the grid
        // count toward canCraft.
        StackedItemContents matcher = new StackedItemContents();
        if (client.player != null) client.player.getInventory().fillStackedContents(matcher);
        if (screen.getMenu() instanceof AbstractCraftingMenu menu) menu.fillCraftSlotsStackedContents(matcher);
        return new EvaluationContext(screen, inventory(screen), matcher);
    }

    public Status status(ItemStack target, EvaluationContext context) {
        List<View> recipes = recipes(target);
        if (recipes.isEmpty()) return Status.NONE;
        // Checked after the recipe lookup, so a null player or level yields NONE even when recipes
        // exist.
        if (client.player == null || client.level == null) return Status.NONE;
        boolean missingOne = false;
        for (View recipe : recipes) {
            if (isCraftableNow(recipe, context)) return Status.READY;
            // Recipes that cannot go in the open grid never count toward MISSING_ONE.
            if (!isEligibleForOpenGrid(recipe, context.screen())) continue;
            if (missing(recipe, context.inventory()) == 1) missingOne = true;
        }
        return missingOne ? Status.MISSING_ONE : Status.BLOCKED;
    }

    /**
     * Builds a fresh context per call, rescanning inventory and grid each time.
     */
    public boolean isCraftableNow(View recipe, AbstractContainerScreen<?> screen) {
        return isCraftableNow(recipe, evaluationContext(screen));
    }

    private boolean isCraftableNow(View recipe, EvaluationContext context) {
        AbstractContainerScreen<?> screen = context.screen();
        // Requires grid eligibility and a recipe book entry before deferring to the entry's own
        // canCraft check against the matcher.
        if (!isEligibleForOpenGrid(recipe, screen) || client.player == null) return false;
        RecipeDisplayEntry display = display(recipe.id());
        return display != null && display.canCraft(context.matcher());
    }

    private boolean isEligibleForOpenGrid(View recipe, AbstractContainerScreen<?> screen) {
        if (client.player == null || client.level == null) return false;
        // Only crafting-table and player-inventory menus qualify; the recipe must also fit the
        // grid, so a 3x3 view fails in the 2x2 inventory grid.
        if (!(screen.getMenu() instanceof AbstractCraftingMenu menu)
                || !(menu instanceof CraftingMenu || menu instanceof InventoryMenu)) return false;
        return recipe.station() == Station.CRAFTING
                && display(recipe.id()) != null
                && recipe.width() <= menu.getGridWidth()
                && recipe.height() <= menu.getGridHeight();
    }

    RecipeDisplayEntry displayEntry(View recipe) {
        return display(recipe.id());
    }

    // The last path segment of the recipe id is the recipe book display index
    private RecipeDisplayEntry display(Identifier recipeId) {
        // A path of crafting/42 gives index 42; with no slash lastIndexOf yields -1 and the whole
        // path is parsed, and any non-numeric tail returns null.
        String path = recipeId.getPath();
        int separator = path.lastIndexOf('/');
        try {
            return displays.get(Integer.parseInt(path.substring(separator + 1)));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    // FNV-1a style hash over the player inventory and crafting grid contents
    public long inventorySignature(AbstractContainerScreen<?> screen) {
        // With no player the signature is a fixed 0.
        if (client.player == null) return 0L;
        long hash = 0xcbf29ce484222325L;
        for (ItemStack stack : client.player.getInventory().getNonEquipmentItems()) {
            if (stack.isEmpty()) continue;
            // Item id and count are mixed per non-empty stack, then damage, enchantment and a
            // custom name are folded in; other component changes leave the hash unchanged.
            hash = (hash ^ (Item.getId(stack.getItem()) * 31L + stack.getCount())) * 0x100000001b3L;
            hash ^= stack.isDamaged() ? stack.getDamageValue() : 0L;
            hash ^= stack.isEnchanted() ? 0x5deece66dL : 0L;
            hash ^= stack.has(DataComponents.CUSTOM_NAME) ? 11L : 0L;
        }
        if (screen.getMenu() instanceof AbstractCraftingMenu menu) {
            for (Slot slot : menu.getInputGridSlots()) {
                ItemStack stack = slot.getItem();
                if (stack.isEmpty()) continue;
                // Grid slots mix the item id shifted into the high bits with the count.
                hash = (hash ^ ((long) Item.getId(stack.getItem()) << 32 ^ stack.getCount())) * 0x100000001b3L;
            }
        }
        return hash;
    }

    public int missing(View recipe, Map<Item, Integer> available) {
        return resolveIngredients(recipe, available).missing();
    }

    /**
     * Each non-empty slot becomes one resolver demand, with every choice needing at least 1;
     * inputToDemand records the slot behind each demand since empty slots are skipped, so
     * ingredients of planks, empty, stick give demands 0 and 1 mapping to slots 0 and 2.
     */
    public IngredientResolution resolveIngredients(View recipe, Map<Item, Integer> available) {
        List<ChoiceResolver.Demand<Item>> demands = new ArrayList<>();
        List<Integer> inputToDemand = new ArrayList<>();
        for (int input = 0; input < recipe.ingredients().size(); input++) {
            List<ItemStack> choices = recipe.ingredients().get(input);
            if (choices.isEmpty()) continue;
            List<ChoiceResolver.Choice<Item>> options = choices.stream()
                    .map(choice -> new ChoiceResolver.Choice<>(choice.getItem(), Math.max(1, choice.getCount())))
                    .toList();
            demands.add(new ChoiceResolver.Demand<>(options));
            inputToDemand.add(input);
        }
        ChoiceResolver.Resolution<Item> resolution = ChoiceResolver.resolve(demands, available);
        List<ItemStack> selected = new ArrayList<>();
        List<Boolean> ready = new ArrayList<>();
        // Empty slots start as ready, other slots start unready with an empty stack until the
        // resolver picks for them.
        for (int input = 0; input < recipe.ingredients().size(); input++) {
            selected.add(ItemStack.EMPTY);
            ready.add(recipe.ingredients().get(input).isEmpty());
        }
        for (int demand = 0; demand < inputToDemand.size(); demand++) {
            int input = inputToDemand.get(demand);
            Optional<ChoiceResolver.Choice<Item>> chosen = resolution.selected().get(demand);
            if (chosen.isEmpty()) continue;
            // The shown stack is the first choice whose item matches the resolver's pick, copied
            // so the view's stack is not shared.
            ItemStack representative = recipe.ingredients().get(input).stream()
                    .filter(candidate -> candidate.getItem() == chosen.get().key())
                    .findFirst()
                    .orElse(ItemStack.EMPTY);
            selected.set(input, representative.copy());
            ready.set(input, true);
        }
        return new IngredientResolution(selected, ready, resolution.missing());
    }

    /**
     * Counts are summed per Item regardless of components; with no player an empty map is
     * returned, and grid slots are added on top of inventory.
     */
    public Map<Item, Integer> inventory(AbstractContainerScreen<?> screen) {
        Map<Item, Integer> counts = new HashMap<>();
        if (client.player == null) return counts;
        for (ItemStack stack : client.player.getInventory().getNonEquipmentItems())
            if (!stack.isEmpty()) counts.merge(stack.getItem(), stack.getCount(), Integer::sum);
        if (screen.getMenu() instanceof AbstractCraftingMenu menu)
            for (Slot slot : menu.getInputGridSlots()) {
                ItemStack stack = slot.getItem();
                if (!stack.isEmpty()) counts.merge(stack.getItem(), stack.getCount(), Integer::sum);
            }
        return counts;
    }
}
