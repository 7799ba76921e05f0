// Stand-in for Minecraft 26.x: the context SlotDisplays resolve in.
package net.minecraft.world.item.crafting.display;

import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.level.Level;

public final class SlotDisplayContext {
    public static final ContextKey<RegistryAccess> REGISTRIES = new ContextKey<>(Identifier.withDefaultNamespace("registries"));

    private SlotDisplayContext() {}

    /**
     * Holds only the registries, while Minecraft's context also carries the level's fuel values.
     */
    public static ContextMap fromLevel(Level level) { return new ContextMap(Map.of(REGISTRIES, level.registryAccess())); }
}
