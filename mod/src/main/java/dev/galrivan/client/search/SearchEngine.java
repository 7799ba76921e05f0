/*
 * Narrows a catalog to the entries that fit a discovery mode and a parsed query, then orders them.
 * Entries go through the mode, status, favourite, namespace and tag checks before their text terms
 * are scored. Craft status comes from the recipe index only when some check needs it, and the
 * preferences supply favourites and recency.
 */
package dev.galrivan.client.search;

import dev.galrivan.client.config.GalriVanPreferences;
import dev.galrivan.client.data.RecipeIndex;
import dev.galrivan.client.model.CatalogEntry;
import dev.galrivan.client.model.CraftStatus;
import dev.galrivan.client.model.DiscoveryMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SearchEngine {
    public List<CatalogEntry> search(
            List<CatalogEntry> catalog,
            String rawQuery,
            DiscoveryMode mode,
            RecipeIndex recipes,
            GalriVanPreferences preferences) {
        SearchQuery query = SearchQuery.parse(rawQuery);
        boolean hasStatusFilter = query.craftableOnly() || query.missingOneOnly() || query.recipesOnly();
        // With the all mode and an empty query, the input list itself is returned rather than a
        // copy, in catalog order.
        if (mode == DiscoveryMode.ALL && !query.hasTextTerms() && !hasStatusFilter && !query.favoritesOnly()) {
            return catalog;
        }

        // The status lookup is skipped only when no check reads it. The NO_RECIPE placeholder is
        // then never compared, because every status test sits behind one of these conditions.
        boolean statusRequired = hasStatusFilter
                || mode == DiscoveryMode.CRAFTABLE
                || mode == DiscoveryMode.MISSING_ONE;
        List<ScoredEntry> matches = new ArrayList<>();

        for (CatalogEntry entry : catalog) {
            CraftStatus status = statusRequired ? recipes.statusFor(entry.stack()) : CraftStatus.NO_RECIPE;
            if (!matchesMode(entry, mode, status, preferences)) {
                continue;
            }
            // Query flags narrow the mode rather than replace it, so the craftable mode combined
            // with a missing-one flag matches nothing.
            if (query.craftableOnly() && status != CraftStatus.READY) {
                continue;
            }
            if (query.missingOneOnly() && status != CraftStatus.MISSING_ONE) {
                continue;
            }
            if (query.favoritesOnly() && !preferences.isFavorite(entry.id())) {
                continue;
            }
            if (query.recipesOnly() && status == CraftStatus.NO_RECIPE) {
                continue;
            }
            if (!matchesNamespaces(entry, query) || !matchesTags(entry, query)) {
                continue;
            }

            // A negative score means some term matched nowhere. With no terms the score is zero
            // and the entry is kept.
            int score = scoreTerms(entry, query);
            if (score >= 0) {
                matches.add(new ScoredEntry(entry, score));
            }
        }

        // Recent mode sorts by ascending rank, which matchesMode already required to be zero or
        // more. Other modes without text terms keep catalog order.
        if (mode == DiscoveryMode.RECENT) {
            matches.sort(Comparator.comparingInt(match -> preferences.recentRank(match.entry.id())));
        } else if (query.hasTextTerms()) {
            // Higher scores come first, then names compared without case, then catalog order.
            matches.sort(Comparator.comparingInt(ScoredEntry::score).reversed()
                    .thenComparing(match -> match.entry.displayName(), String.CASE_INSENSITIVE_ORDER)
                    .thenComparingInt(match -> match.entry.order()));
        }

        return matches.stream().map(ScoredEntry::entry).toList();
    }

    private static boolean matchesMode(
            CatalogEntry entry,
            DiscoveryMode mode,
            CraftStatus status,
            GalriVanPreferences preferences) {
        return switch (mode) {
            case ALL -> true;
            case CRAFTABLE -> status == CraftStatus.READY;
            case MISSING_ONE -> status == CraftStatus.MISSING_ONE;
            case FAVORITES -> preferences.isFavorite(entry.id());
            case RECENT -> preferences.recentRank(entry.id()) >= 0;
        };
    }

    private static boolean matchesNamespaces(CatalogEntry entry, SearchQuery query) {
        // Each requested namespace only has to appear as a substring, so crea matches create. An
        // empty list accepts every entry.
        return query.namespaces().stream().allMatch(namespace -> entry.namespace().contains(namespace));
    }

    private static boolean matchesTags(CatalogEntry entry, SearchQuery query) {
        // Each expected tag must be a substring of at least one of the entry's tags.
        return query.tags().stream().allMatch(expected -> entry.normalizedTags().stream()
                .anyMatch(tag -> tag.contains(expected)));
    }

    /**
     * Each term earns the highest tier it reaches, and the tiers are added up. For the name oak
     * planks, the terms oak and pl score 700 plus 520, which gives 1220.
     */
    private static int scoreTerms(CatalogEntry entry, SearchQuery query) {
        int score = 0;
        for (String term : query.terms()) {
            int termScore;
            if (entry.normalizedName().equals(term)) {
                termScore = 1000;
            } else if (entry.normalizedName().startsWith(term)) {
                termScore = 700;
            } else if (containsWordStartingWith(entry.normalizedName(), term)) {
                termScore = 520;
            } else if (entry.normalizedName().contains(term)) {
                termScore = 350;
            } else if (entry.normalizedId().contains(term)) {
                termScore = 240;
            } else {
                return -1;
            }
            score += termScore;
        }
        return score;
    }

    private static boolean containsWordStartingWith(String haystack, String needle) {
        // Words are split on runs of whitespace, underscores or hyphens.
        for (String word : haystack.split("[\\s_\\-]+")) {
            if (word.startsWith(needle)) {
                return true;
            }
        }
        return false;
    }

    private record ScoredEntry(CatalogEntry entry, int score) {
    }
}
