package dev.galrivan.client.data;

/**
 * Names each supported recipe category and holds the translation key used to label it.
 */
public enum RecipeKind {
    CRAFTING("screen.galrivan.recipe_type.crafting"),
    FURNACE("screen.galrivan.recipe_type.furnace"),
    STONECUTTING("screen.galrivan.recipe_type.stonecutting"),
    SMITHING("screen.galrivan.recipe_type.smithing");

    private final String translationKey;
    RecipeKind(final String translationKey) { this.translationKey = translationKey; }
    public String translationKey() { return this.translationKey; }
}
