package dev.galrivan.core;

import dev.galrivan.api.GalriVanApi;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/// Process families for recipe display types that are not built in: one per display type.
public final class GenericRecipeCatalogExtension {
    private GenericRecipeCatalogExtension() {}

    public static Identifier familyId(Identifier displayTypeId) {
        // Namespace and full path both go into the id, so mymod:machines/alloy gives
        // process/generic/mymod/machines/alloy.
        return GalriVanApi.id("process/generic/" + displayTypeId.getNamespace() + "/" + displayTypeId.getPath());
    }

    /// The display type's last path segment in words, e.g. `mymod:alloy_smelting` is "Alloy Smelting".
    public static Component familyTitle(Identifier displayTypeId) {
        String path = displayTypeId.getPath();
        StringBuilder title = new StringBuilder();
        // Runs of _, . and - separate words. A leading separator leaves an empty word, which is
        // skipped.
        for (String word : path.substring(path.lastIndexOf('/') + 1).split("[_.\\-]+")) {
            if (word.isEmpty()) continue;
            if (!title.isEmpty()) title.append(' ');
            // Only the first letter is upper-cased, using Locale.ROOT so the result does not
            // change with the user's locale.
            title.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        // A path ending in '/' or made only of separators yields no words, so the full id is
        // shown.
        return Component.literal(title.isEmpty() ? displayTypeId.toString() : title.toString());
    }
}
