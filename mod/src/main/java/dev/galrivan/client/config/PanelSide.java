/*
 * Lists the two panel sides, each with the translation key for its label.
 */
package dev.galrivan.client.config;

public enum PanelSide {
    RIGHT("screen.galrivan.settings.value.right"),
    LEFT("screen.galrivan.settings.value.left");

    private final String translationKey;

    PanelSide(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }
}
