/*
 * Lists the browsing filters that the search engine checks before any query filter, each paired
 * with the translation key for its label.
 */
package dev.galrivan.client.model;

public enum DiscoveryMode {
    ALL("screen.galrivan.filter.all"),
    CRAFTABLE("screen.galrivan.filter.craftable"),
    MISSING_ONE("screen.galrivan.filter.missing_one"),
    FAVORITES("screen.galrivan.filter.favorites"),
    RECENT("screen.galrivan.filter.recent");

    private final String translationKey;

    DiscoveryMode(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }
}
