/*
 * Defines three grid densities, each with a translation key, a cell step and a cell size.
 */
package dev.galrivan.client.config;

public enum PanelDensity {
    COMPACT("screen.galrivan.settings.value.compact", 24, 23),
    BALANCED("screen.galrivan.settings.value.balanced", 28, 27),
    COMFORTABLE("screen.galrivan.settings.value.comfortable", 32, 31);

    private final String translationKey;
    /**
     * In every constant the step is exactly one more than the size; for example, BALANCED has step
     * 28 and size 27.
     */
    private final int cellStep;
    private final int cellSize;

    PanelDensity(String translationKey, int cellStep, int cellSize) {
        this.translationKey = translationKey;
        this.cellStep = cellStep;
        this.cellSize = cellSize;
    }

    public String translationKey() {
        return translationKey;
    }

    public int cellStep() {
        return cellStep;
    }

    public int cellSize() {
        return cellSize;
    }
}
