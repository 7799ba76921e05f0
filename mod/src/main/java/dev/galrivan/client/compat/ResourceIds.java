/*
 * Builds the key-mapping category whose identifier is the mod id with path controls.
 */
package dev.galrivan.client.compat;

import dev.galrivan.client.GalriVanCore;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class ResourceIds {
    private ResourceIds() {
    }

    /**
     * Creates the category without registering it.
     */
    public static KeyMapping.Category controls() {
        return new KeyMapping.Category(Identifier.fromNamespaceAndPath(GalriVanCore.MOD_ID, "controls"));
    }

    /**
     * Registers the same identifier through Category.register; KeyBindings uses this one.
     */
    public static KeyMapping.Category registeredControls() {
        return KeyMapping.Category.register(Identifier.fromNamespaceAndPath(GalriVanCore.MOD_ID, "controls"));
    }
}
