// Stand-in for Minecraft 26.x: typed values a SlotDisplay resolves against.
package net.minecraft.util.context;

import java.util.Map;

public final class ContextMap {
    private final Map<ContextKey<?>, Object> values;

    public ContextMap(Map<ContextKey<?>, Object> values) { this.values = Map.copyOf(values); }
}
