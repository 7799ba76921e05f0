// Stand-in for Fabric API: key mapping registration.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        KeyMapping.standinRegister(mapping);
        return mapping;
    }
}
