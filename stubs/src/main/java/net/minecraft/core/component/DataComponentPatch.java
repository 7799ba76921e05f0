// Stand-in for Minecraft 26.x: a stack's components that differ from its item's defaults.
package net.minecraft.core.component;

import java.util.Map;
import java.util.TreeMap;

public final class DataComponentPatch {
    private final Map<String, Object> values = new TreeMap<>();

    public DataComponentPatch(Map<DataComponentType<?>, Object> components) {
        components.forEach((type, value) -> values.put(type.toString(), value));
    }

    @Override public boolean equals(Object other) { return other instanceof DataComponentPatch patch && values.equals(patch.values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
