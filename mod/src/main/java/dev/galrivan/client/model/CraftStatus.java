/*
 * Lists the craftability outcomes that the recipe index reports for a stack, each paired with a
 * translation key for its label and a packed colour whose 0xFF high byte makes it opaque.
 */
package dev.galrivan.client.model;

public enum CraftStatus {
    READY("screen.galrivan.status.ready", 0xFF5DE4A7),
    MISSING_ONE("screen.galrivan.status.missing_one", 0xFFFFC857),
    BLOCKED("screen.galrivan.status.blocked", 0xFF8892A6),
    NO_RECIPE("screen.galrivan.status.no_recipe", 0xFF667085);

    private final String translationKey;
    private final int color;

    CraftStatus(String translationKey, int color) {
        this.translationKey = translationKey;
        this.color = color;
    }

    public String translationKey() {
        return translationKey;
    }

    public int color() {
        return color;
    }
}
