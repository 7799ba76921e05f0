/*
 * Holds the user's favourites, recently used ids and panel display settings, backed by
 * galrivan.json in the config directory. load builds an instance with defaults and overlays
 * whatever the file provides; after that, every setter, reset and list change writes the whole
 * state back at once through save. Numeric settings are clamped to fixed ranges both when they are
 * set and when they are read from disk, so out-of-range values in the file never reach callers.
 * Read and write errors are logged and swallowed, so the in-memory state keeps working even when
 * the file cannot be used.
 */
package dev.galrivan.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.galrivan.client.GalriVanCore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GalriVanPreferences {
    /**
     * The recent list is capped at 24 on load and after each markRecent.
     */
    private static final int RECENT_LIMIT = 24;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path path;
    /**
     * A linked set drops duplicate ids and keeps the order they were added, which is the order
     * saved to disk.
     */
    private final Set<String> favorites = new LinkedHashSet<>();
    /**
     * Most recent first: index 0 is the latest id passed to markRecent.
     */
    private final List<String> recent = new ArrayList<>();
    private boolean panelEnabled = true;
    private int panelWidth = 236;
    /**
     * Default 1; the 0..80 range is enforced by setOpacityPercent and on load.
     */
    private int opacityPercent = 1;
    private PanelSide panelSide = PanelSide.RIGHT;
    private PanelDensity panelDensity = PanelDensity.BALANCED;
    private int cornerRadius = 3;
    private AccentTheme accentTheme = AccentTheme.GLACIER;
    private boolean showFavoriteMarkers = true;
    private boolean showTooltips = true;
    private boolean liveInventoryUpdates = true;
    private boolean doubleClickRecipes = true;
    private boolean rightClickCanMake = true;
    private boolean showFocusAction = true;

    private GalriVanPreferences(Path path) {
        this.path = path;
    }

    public static GalriVanPreferences load(Path configDirectory) {
        Path path = configDirectory.resolve("galrivan.json");
        GalriVanPreferences preferences = new GalriVanPreferences(path);
        // A missing file is not an error: the defaults are returned, and no file is written until
        // the first change.
        if (!Files.isRegularFile(path)) return preferences;
        try {
            StoredData stored = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), StoredData.class);
            if (stored != null) {
                if (stored.favorites != null) preferences.favorites.addAll(stored.favorites);
                // Only the first 24 stored recent ids are kept, so a file with 30 keeps positions
                // 0 to 23.
                if (stored.recent != null) stored.recent.stream().limit(RECENT_LIMIT).forEach(preferences.recent::add);
                preferences.applyStoredSettings(stored);
            }
        } catch (Exception exception) {
            GalriVanCore.LOGGER.warn("Could not load All Items View preferences from {}", path, exception);
        }
        return preferences;
    }

    public boolean isFavorite(String id) {
        return favorites.contains(id);
    }

    /**
     * Returns the new state, which is true if the id is now a favourite; it saves in both cases.
     */
    public boolean toggleFavorite(String id) {
        boolean favorite;
        if (favorites.remove(id)) favorite = false;
        else {
            favorites.add(id);
            favorite = true;
        }
        save();
        return favorite;
    }

    public void markRecent(String id) {
        // Removing first keeps each id at most once. For example, marking an id already at
        // position 5 moves it to position 0 and shifts the old positions 0 to 4 down by one.
        recent.remove(id);
        recent.addFirst(id);
        while (recent.size() > RECENT_LIMIT) recent.removeLast();
        save();
    }

    public int recentRank(String id) {
        // Returns -1 for ids not in the list; lower ranks are more recent.
        return recent.indexOf(id);
    }

    public Set<String> favorites() {
        // Returns an immutable copy, so callers cannot change the stored set; Set.copyOf does not
        // promise to keep insertion order.
        return Set.copyOf(favorites);
    }

    public boolean panelEnabled() {
        return panelEnabled;
    }

    public void setPanelEnabled(boolean value) {
        panelEnabled = value;
        save();
    }

    public int panelWidth() {
        return panelWidth;
    }

    public void setPanelWidth(int value) {
        // Width is held to 160..300, so 400 is stored as 300.
        panelWidth = clamp(value, 160, 300);
        save();
    }

    public int opacityPercent() {
        return opacityPercent;
    }

    public void setOpacityPercent(int value) {
        opacityPercent = clamp(value, 0, 80);
        save();
    }

    public PanelSide panelSide() {
        return panelSide;
    }

    public void setPanelSide(PanelSide value) {
        panelSide = value;
        save();
    }

    public PanelDensity panelDensity() {
        return panelDensity;
    }

    public void setPanelDensity(PanelDensity value) {
        panelDensity = value;
        save();
    }

    public int cornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int value) {
        cornerRadius = clamp(value, 0, 14);
        save();
    }

    public AccentTheme accentTheme() {
        return accentTheme;
    }

    public void setAccentTheme(AccentTheme value) {
        accentTheme = value;
        save();
    }

    public boolean showFavoriteMarkers() {
        return showFavoriteMarkers;
    }

    public void setShowFavoriteMarkers(boolean value) {
        showFavoriteMarkers = value;
        save();
    }

    public boolean showTooltips() {
        return showTooltips;
    }

    public void setShowTooltips(boolean value) {
        showTooltips = value;
        save();
    }

    public boolean liveInventoryUpdates() {
        return liveInventoryUpdates;
    }

    public void setLiveInventoryUpdates(boolean value) {
        liveInventoryUpdates = value;
        save();
    }

    public boolean doubleClickRecipes() {
        return doubleClickRecipes;
    }

    public void setDoubleClickRecipes(boolean value) {
        doubleClickRecipes = value;
        save();
    }

    public boolean rightClickCanMake() {
        return rightClickCanMake;
    }

    public void setRightClickCanMake(boolean value) {
        rightClickCanMake = value;
        save();
    }

    public boolean showFocusAction() {
        return showFocusAction;
    }

    public void setShowFocusAction(boolean value) {
        showFocusAction = value;
        save();
    }

    /**
     * Restores the same defaults as the field initialisers but leaves favourites and recent ids
     * untouched, then saves.
     */
    public void resetSettings() {
        panelEnabled = true;
        panelWidth = 236;
        opacityPercent = 1;
        panelSide = PanelSide.RIGHT;
        panelDensity = PanelDensity.BALANCED;
        cornerRadius = 3;
        accentTheme = AccentTheme.GLACIER;
        showFavoriteMarkers = true;
        showTooltips = true;
        liveInventoryUpdates = true;
        doubleClickRecipes = true;
        rightClickCanMake = true;
        showFocusAction = true;
        save();
    }

    private void applyStoredSettings(StoredData stored) {
        // A missing boolean counts as true, matching the defaults; only an explicit false turns a
        // flag off.
        panelEnabled = stored.panelEnabled == null || stored.panelEnabled;
        // A missing number keeps the current default, and a present one is clamped, so a stored
        // width of 90 becomes 160.
        panelWidth = clamp(stored.panelWidth == null ? panelWidth : stored.panelWidth, 160, 300);
        opacityPercent = clamp(stored.opacityPercent == null ? opacityPercent : stored.opacityPercent, 0, 80);
        // Missing enum values keep the current default.
        panelSide = stored.panelSide == null ? panelSide : stored.panelSide;
        panelDensity = stored.panelDensity == null ? panelDensity : stored.panelDensity;
        cornerRadius = clamp(stored.cornerRadius == null ? cornerRadius : stored.cornerRadius, 0, 14);
        accentTheme = stored.accentTheme == null ? accentTheme : stored.accentTheme;
        showFavoriteMarkers = stored.showFavoriteMarkers == null || stored.showFavoriteMarkers;
        showTooltips = stored.showTooltips == null || stored.showTooltips;
        liveInventoryUpdates = stored.liveInventoryUpdates == null || stored.liveInventoryUpdates;
        doubleClickRecipes = stored.doubleClickRecipes == null || stored.doubleClickRecipes;
        rightClickCanMake = stored.rightClickCanMake == null || stored.rightClickCanMake;
        showFocusAction = stored.showFocusAction == null || stored.showFocusAction;
    }

    private static int clamp(int value, int min, int max) {
        // With min at most max, the result always lies in min..max.
        return Math.max(min, Math.min(max, value));
    }

    private void save() {
        try {
            Files.createDirectories(path.getParent());
            // Writes to a .tmp sibling and then moves it over the target, so when the atomic move
            // succeeds readers see either the old file or the complete new one.
            Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            // The lists are copied, so the snapshot reflects their contents at this moment.
            StoredData stored = new StoredData(new ArrayList<>(favorites), new ArrayList<>(recent));
            stored.panelEnabled = panelEnabled;
            stored.panelWidth = panelWidth;
            stored.opacityPercent = opacityPercent;
            stored.panelSide = panelSide;
            stored.panelDensity = panelDensity;
            stored.cornerRadius = cornerRadius;
            stored.accentTheme = accentTheme;
            stored.showFavoriteMarkers = showFavoriteMarkers;
            stored.showTooltips = showTooltips;
            stored.liveInventoryUpdates = liveInventoryUpdates;
            stored.doubleClickRecipes = doubleClickRecipes;
            stored.rightClickCanMake = rightClickCanMake;
            stored.showFocusAction = showFocusAction;
            Files.writeString(temporary, GSON.toJson(stored), StandardCharsets.UTF_8);
            try {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveUnavailable) {
                // The plain replace still swaps the file in, but without the atomic guarantee.
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            GalriVanCore.LOGGER.warn("Could not save All Items View preferences to {}", path, exception);
        }
    }

    /**
     * Mirrors the JSON layout. Boxed types let a field missing from the file read as null, which
     * tells it apart from false or 0.
     */
    private static final class StoredData {
        List<String> favorites;
        List<String> recent;
        Boolean panelEnabled;
        Integer panelWidth;
        Integer opacityPercent;
        PanelSide panelSide;
        PanelDensity panelDensity;
        Integer cornerRadius;
        AccentTheme accentTheme;
        Boolean showFavoriteMarkers;
        Boolean showTooltips;
        Boolean liveInventoryUpdates;
        Boolean doubleClickRecipes;
        Boolean rightClickCanMake;
        Boolean showFocusAction;

        StoredData(List<String> favorites, List<String> recent) {
            this.favorites = favorites;
            this.recent = recent;
        }
    }
}
