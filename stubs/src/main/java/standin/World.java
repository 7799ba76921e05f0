// Stand-in host: a world read from a JSON file (items, tags, the player's inventory, recipes).
package standin;

import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SmithingRecipeDisplay;
import net.minecraft.world.item.crafting.display.StonecutterRecipeDisplay;

/**
 * Format: {"player": name, "items": [{"id", "name", "tags": [...], "stack"}], "inventory": ["id count", ...],
 * "recipes": [{"id", "kind", "w", "in": [slot...], "out": "id count", "fuel", "ticks", "xp", "station", "locked"}]}.
 * A slot is "id", "#tag" or "" (empty). Kinds: shaped (w columns), shapeless, smelting, blasting, smoking,
 * campfire_cooking, stonecutting, smithing (template, base, addition); any other kind is a display of an
 * unregistered type.
 */
public final class World {
    private record ItemDef(String id, String name, List<String> tags, int stack) {}
    private record RecipeDef(String id, String kind, int w, List<String> in, String out, String fuel, int ticks, float xp,
                             String station, boolean locked) {}
    private record WorldFile(String player, List<ItemDef> items, List<String> inventory, List<RecipeDef> recipes) {}

    /** A recipe display of a type that is not one of the five built-in ones. */
    public record OtherDisplay(RecipeDisplay.Type<OtherDisplay> type, SlotDisplay result, SlotDisplay craftingStation)
            implements RecipeDisplay {}

    private final WorldFile file;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private MinecraftServer server;
    private List<RecipeDisplayEntry> unlocked;

    private World(WorldFile file) { this.file = file; }

    public static World load(Path worldJson) throws IOException {
        return new World(new Gson().fromJson(Files.readString(worldJson, StandardCharsets.UTF_8), WorldFile.class));
    }

    /** Fills BuiltInRegistries.ITEM (air first) with the world's items and tags, then Minecraft's own items it lacks, then builds the recipes. */
    public void install() {
        BuiltInRegistries.ITEM.standinClear();
        Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace("air"), Items.AIR);
        for (ItemDef def : file.items()) {
            Identifier id = Identifier.parse(def.id());
            Item item = Items.standinItem(id);
            item.standinDefine(def.name() == null ? null : Component.literal(def.name()), def.stack());
            Registry.register(BuiltInRegistries.ITEM, id, item);
            if (def.tags() != null) def.tags().forEach(tag -> BuiltInRegistries.ITEM.standinTag(new TagKey<>(Identifier.parse(tag)), item));
        }
        Items.standinConstants().forEach((id, item) -> {
            if (BuiltInRegistries.ITEM.getKey(item) == null) Registry.register(BuiltInRegistries.ITEM, id, item);
        });
        List<RecipeHolder> holders = new ArrayList<>();
        unlocked = new ArrayList<>();
        Map<String, RecipeDisplay.Type<OtherDisplay>> otherTypes = new HashMap<>();
        for (RecipeDef def : file.recipes()) {
            List<SlotDisplay> in = def.in().stream().map(this::slot).toList();
            RecipeDisplayEntry entry = new RecipeDisplayEntry(new RecipeDisplayId(holders.size()), display(def, in, otherTypes),
                    Optional.of(in.stream().filter(slot -> !(slot instanceof SlotDisplay.Empty)).map(Ingredient::new).toList()));
            holders.add(new RecipeHolder(Identifier.parse(def.id()), List.of(entry)));
            if (!def.locked()) unlocked.add(entry);
        }
        server = new MinecraftServer(new RecipeManager(holders));
    }

    private RecipeDisplay display(RecipeDef def, List<SlotDisplay> in, Map<String, RecipeDisplay.Type<OtherDisplay>> otherTypes) {
        SlotDisplay out = new SlotDisplay.ItemStackSlotDisplay(stack(def.out()));
        // A recipe without a fuel entry shows an empty fuel slot here, whereas Minecraft's own
        // cooking recipes always show the any-fuel slot.
        SlotDisplay fuel = def.fuel() == null ? SlotDisplay.Empty.INSTANCE : slot(def.fuel());
        return switch (def.kind()) {
            case "shaped" -> new ShapedCraftingRecipeDisplay(def.w(), in.size() / def.w(), in, out, station(def, Items.CRAFTING_TABLE));
            case "shapeless" -> new ShapelessCraftingRecipeDisplay(in, out, station(def, Items.CRAFTING_TABLE));
            case "smelting" -> new FurnaceRecipeDisplay(in.getFirst(), fuel, out, station(def, Items.FURNACE), def.ticks(), def.xp());
            case "blasting" -> new FurnaceRecipeDisplay(in.getFirst(), fuel, out, station(def, Items.BLAST_FURNACE), def.ticks(), def.xp());
            case "smoking" -> new FurnaceRecipeDisplay(in.getFirst(), fuel, out, station(def, Items.SMOKER), def.ticks(), def.xp());
            case "campfire_cooking" -> new FurnaceRecipeDisplay(in.getFirst(), fuel, out, station(def, Items.CAMPFIRE), def.ticks(), def.xp());
            case "stonecutting" -> new StonecutterRecipeDisplay(in.getFirst(), out, station(def, Items.STONECUTTER));
            case "smithing" -> new SmithingRecipeDisplay(in.get(0), in.get(1), in.get(2), out, station(def, Items.SMITHING_TABLE));
            default -> new OtherDisplay(otherTypes.computeIfAbsent(def.kind(), kind -> new RecipeDisplay.Type<>()), out,
                    def.station() == null ? SlotDisplay.Empty.INSTANCE : slot(def.station()));
        };
    }

    private SlotDisplay station(RecipeDef def, Item fallback) {
        return def.station() == null ? new SlotDisplay.ItemSlotDisplay(fallback) : slot(def.station());
    }

    private SlotDisplay slot(String text) {
        if (text == null || text.isBlank()) return SlotDisplay.Empty.INSTANCE;
        if (text.startsWith("#")) return new SlotDisplay.TagSlotDisplay(new TagKey<>(Identifier.parse(text.substring(1))));
        return new SlotDisplay.ItemSlotDisplay(stack(text, 1).getItem());
    }

    /** "id" or "id count". */
    private ItemStack stack(String text) {
        String[] parts = text.trim().split("\\s+");
        return stack(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
    }

    public ItemStack stack(String id, int count) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null || item == Items.AIR) throw new IllegalArgumentException("Unknown item: " + id);
        return new ItemStack(item, count);
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    public Inventory newInventory() {
        Inventory inventory = new Inventory();
        if (file.inventory() != null) {
            for (int slot = 0; slot < file.inventory().size(); slot++) inventory.setItem(slot, stack(file.inventory().get(slot)));
        }
        return inventory;
    }

    /** The displays in the player's recipe book: every recipe not marked locked. */
    public List<RecipeDisplayEntry> unlockedDisplays() { return List.copyOf(unlocked); }

    public ServerPlayer serverPlayer(Inventory inventory) {
        String name = file.player() == null ? "Player" : file.player();
        // The UUID is hashed from the bare name, whereas Minecraft's offline-mode UUIDs hash
        // "OfflinePlayer:" followed by the name, so the same name gives a different UUID here.
        return new ServerPlayer(new ServerLevel(server, registryAccess), inventory,
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
    }
}
