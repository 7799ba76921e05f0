/*
 * Builds the mod's open key mapping: a keyboard key defaulting to K, listed under the category
 * registered in ResourceIds.
 */
package dev.galrivan.client.compat;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class KeyBindings {
    private KeyBindings() {
    }

    public static KeyMapping createOpenKey() {
        return new KeyMapping(
                "key.galrivan.open",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_K,
                ResourceIds.registeredControls()
        );
    }
}
