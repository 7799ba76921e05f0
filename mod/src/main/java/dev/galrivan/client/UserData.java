/*
 * Keeps the sidebar's favourites, recent items and display preferences in memory, backed by one
 * JSON file in the config directory. load builds an instance from that file and falls back to
 * defaults when the file is missing or unreadable. Each mutator (updatePreferences,
 * toggleFavorite, markRecent) changes the in-memory state and then saves the whole file at once.
 * Saving goes through the flat StoredData form and Gson. The setting enums share cycle, so a
 * settings screen can step through their values in either direction and wrap around at the ends.
 */
package dev.galrivan.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.galrivan.GalriVanLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/// The sidebar's favourites, recent items and settings, saved to config/galrivan_sidebar.json.
public final class UserData {
    private static final String FILE_NAME = "galrivan_sidebar.json";
    /**
     * Cap on the recent list: markRecent trims anything past it, and load ignores file entries
     * beyond it.
     */
    private static final int RECENT_LIMIT = 24;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public enum SidebarSide {
        LEFT, RIGHT;

        /**
         * The direction can be any int, because cycle wraps it; for example, LEFT.next(-1) and
         * LEFT.next(1) both give RIGHT.
         */
        public SidebarSide next(int direction) { return cycle(values(), ordinal(), direction); }
    }

    public enum Columns {
        FIVE(5), SIX(6), SEVEN(7), EIGHT(8);

        private final int count;

        Columns(int count) { this.count = count; }

        public int count() { return count; }

        public Columns next(int direction) { return cycle(values(), ordinal(), direction); }
    }

    /// Cell size in pixels; the icon is scaled to fill the cell less its 3-pixel insets.
    public enum ItemSize {
        SMALL(24), MEDIUM(31), LARGE(36);

        private final int cell;

        ItemSize(int cell) { this.cell = cell; }

        public int cell() { return cell; }

        /**
         * Scale for a 16-pixel item icon, computed as the cell size less 8, over 16; for example,
         * MEDIUM gives (31 - 8) / 16 = 1.4375, which is a 23-pixel icon.
         */
        public float iconScale() { return (cell - 8) / 16.0F; }

        public ItemSize next(int direction) { return cycle(values(), ordinal(), direction); }
    }

    /// Multiplies the alpha of the sidebar's surfaces.
    public enum Opacity {
        /**
         * Values above 1.0 raise the base alpha rather than lower it; for example, SOLID triples
         * it.
         */
        LIGHT(0.6), NORMAL(1.0), DENSE(1.8), SOLID(3.0);

        private final double multiplier;

        Opacity(double multiplier) { this.multiplier = multiplier; }

        public double multiplier() { return multiplier; }

        public Opacity next(int direction) { return cycle(values(), ordinal(), direction); }
    }

    public enum ScrollSpeed {
        PRECISE, BALANCED, PAGE;

        public ScrollSpeed next(int direction) { return cycle(values(), ordinal(), direction); }
    }

    /**
     * Immutable, so each with method returns a copy with one field replaced, and the copy only
     * takes effect and is saved once passed to updatePreferences. A new field must be added to
     * defaults, to every with method and to StoredData's fields, constructor and preferences().
     */
    public record Preferences(
            SidebarSide side,
            Columns columns,
            ItemSize itemSize,
            Opacity opacity,
            boolean favoriteMarkers,
            ScrollSpeed scrollSpeed,
            boolean smoothScrolling,
            boolean tooltips,
            boolean pagination,
            boolean rememberSearch
    ) {
        /// Left, because the item panel takes the right side of the same screens by default.
        public static Preferences defaults() {
            return new Preferences(SidebarSide.LEFT, Columns.SEVEN, ItemSize.MEDIUM, Opacity.NORMAL, true,
                    ScrollSpeed.BALANCED, true, true, true, false);
        }

        public Preferences withSide(SidebarSide value) {
            return new Preferences(value, columns, itemSize, opacity, favoriteMarkers, scrollSpeed, smoothScrolling, tooltips, pagination, rememberSearch);
        }

        public Preferences withColumns(Columns value) {
            return new Preferences(side, value, itemSize, opacity, favoriteMarkers, scrollSpeed, smoothScrolling, tooltips, pagination, rememberSearch);
        }

        public Preferences withItemSize(ItemSize value) {
            return new Preferences(side, columns, value, opacity, favoriteMarkers, scrollSpeed, smoothScrolling, tooltips, pagination, rememberSearch);
        }

        public Preferences withOpacity(Opacity value) {
            return new Preferences(side, columns, itemSize, value, favoriteMarkers, scrollSpeed, smoothScrolling, tooltips, pagination, rememberSearch);
        }

        public Preferences withFavoriteMarkers(boolean value) {
            return new Preferences(side, columns, itemSize, opacity, value, scrollSpeed, smoothScrolling, tooltips, pagination, rememberSearch);
        }

        public Preferences withScrollSpeed(ScrollSpeed value) {
            return new Preferences(side, columns, itemSize, opacity, favoriteMarkers, value, smoothScrolling, tooltips, pagination, rememberSearch);
        }

        public Preferences withSmoothScrolling(boolean value) {
            return new Preferences(side, columns, itemSize, opacity, favoriteMarkers, scrollSpeed, value, tooltips, pagination, rememberSearch);
        }

        public Preferences withTooltips(boolean value) {
            return new Preferences(side, columns, itemSize, opacity, favoriteMarkers, scrollSpeed, smoothScrolling, value, pagination, rememberSearch);
        }

        public Preferences withPagination(boolean value) {
            return new Preferences(side, columns, itemSize, opacity, favoriteMarkers, scrollSpeed, smoothScrolling, tooltips, value, rememberSearch);
        }

        public Preferences withRememberSearch(boolean value) {
            return new Preferences(side, columns, itemSize, opacity, favoriteMarkers, scrollSpeed, smoothScrolling, tooltips, pagination, value);
        }
    }

    private final Path path;
    /**
     * Insertion-ordered with no duplicates, so favourites are saved in the order they were first
     * added.
     */
    private final Set<String> favorites = new LinkedHashSet<>();
    /**
     * markRecent keeps this list most recent first; the ids are compared with equals.
     */
    private final List<String> recent = new ArrayList<>();
    private Preferences preferences = Preferences.defaults();

    private UserData(Path path) {
        this.path = path;
    }

    public static UserData load(Path configDirectory) {
        UserData data = new UserData(configDirectory.resolve(FILE_NAME));
        // With no file there is nothing to read: defaults are used, and nothing is written until
        // the first change.
        if (!Files.isRegularFile(data.path)) return data;
        try {
            // Empty file content makes Gson return null, which is checked below; malformed JSON
            // throws and is caught, leaving the defaults.
            StoredData stored = GSON.fromJson(Files.readString(data.path, StandardCharsets.UTF_8), StoredData.class);
            if (stored != null) {
                if (stored.favorites != null) data.favorites.addAll(stored.favorites);
                // Only the first RECENT_LIMIT entries are kept, which are the most recent ones
                // given the saved order.
                if (stored.recent != null) stored.recent.stream().limit(RECENT_LIMIT).forEach(data.recent::add);
                // Fields absent from the file fall back one by one to their defaults, not all
                // together.
                data.preferences = stored.preferences();
            }
        } catch (Exception exception) {
            // Any failure is logged and not thrown, so the sidebar still opens with what was
            // loaded.
            GalriVanLog.LOGGER.warn("Could not load GalriVan sidebar data from {}", data.path, exception);
        }
        return data;
    }

    public Preferences preferences() {
        return preferences;
    }

    public void updatePreferences(Preferences value) {
        preferences = value;
        save();
    }

    public boolean isFavorite(String id) {
        return favorites.contains(id);
    }

    public void toggleFavorite(String id) {
        // remove returns false when the id is absent, so this one call either adds or removes it,
        // and calling it twice restores the set.
        if (!favorites.remove(id)) favorites.add(id);
        save();
    }

    public void markRecent(String id) {
        // Removing first moves an existing id to the front instead of duplicating it; for example,
        // [a, b, c] marked with c becomes [c, a, b]. The loop below then drops the oldest entries
        // past the cap.
        recent.remove(id);
        recent.addFirst(id);
        while (recent.size() > RECENT_LIMIT) recent.removeLast();
        save();
    }

    public boolean isRecent(String id) {
        return recent.contains(id);
    }

    /// Position among the recent items, the most recent first; -1 if not recent.
    public int recentRank(String id) {
        return recent.indexOf(id);
    }

    /**
     * Rewrites the whole file after every change. It writes a sibling ".tmp" file and moves that
     * over the target, so a failed write leaves the previous file in place. Where the file system
     * can't move atomically, it uses a plain replacing move. Errors are logged, and the in-memory
     * state is kept.
     */
    private void save() {
        try {
            // Creates the config directory on the first save if it does not exist.
            Files.createDirectories(path.getParent());
            Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temporary, GSON.toJson(new StoredData(this)), StandardCharsets.UTF_8);
            try {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveUnavailable) {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            GalriVanLog.LOGGER.warn("Could not save GalriVan sidebar data to {}", path, exception);
        }
    }

    /**
     * floorMod keeps the index in range for negative directions; for example, ordinal 0 with
     * direction -1 over four values gives 3, the last value.
     */
    private static <E extends Enum<E>> E cycle(E[] values, int ordinal, int direction) {
        return values[Math.floorMod(ordinal + direction, values.length)];
    }

    // Every field may be absent from the file; an absent or unknown value keeps its default.
    private static final class StoredData {
        List<String> favorites;
        List<String> recent;
        SidebarSide side;
        Columns columns;
        ItemSize itemSize;
        Opacity opacity;
        /**
         * Boxed so that a field absent from the JSON reads as null, which can be told apart from
         * false.
         */
        Boolean favoriteMarkers;
        ScrollSpeed scrollSpeed;
        Boolean smoothScrolling;
        Boolean tooltips;
        Boolean pagination;
        Boolean rememberSearch;

        /**
         * Copies the current state into this shape just before serialising; the lists are new
         * copies.
         */
        StoredData(UserData data) {
            favorites = new ArrayList<>(data.favorites);
            recent = new ArrayList<>(data.recent);
            Preferences value = data.preferences;
            side = value.side();
            columns = value.columns();
            itemSize = value.itemSize();
            opacity = value.opacity();
            favoriteMarkers = value.favoriteMarkers();
            scrollSpeed = value.scrollSpeed();
            smoothScrolling = value.smoothScrolling();
            tooltips = value.tooltips();
            pagination = value.pagination();
            rememberSearch = value.rememberSearch();
        }

        /**
         * Rebuilds Preferences, taking each null field from defaults().
         */
        Preferences preferences() {
            Preferences defaults = Preferences.defaults();
            return new Preferences(
                    side == null ? defaults.side() : side,
                    columns == null ? defaults.columns() : columns,
                    itemSize == null ? defaults.itemSize() : itemSize,
                    opacity == null ? defaults.opacity() : opacity,
                    favoriteMarkers == null ? defaults.favoriteMarkers() : favoriteMarkers,
                    scrollSpeed == null ? defaults.scrollSpeed() : scrollSpeed,
                    smoothScrolling == null ? defaults.smoothScrolling() : smoothScrolling,
                    tooltips == null ? defaults.tooltips() : tooltips,
                    pagination == null ? defaults.pagination() : pagination,
                    rememberSearch == null ? defaults.rememberSearch() : rememberSearch);
        }
    }
}
