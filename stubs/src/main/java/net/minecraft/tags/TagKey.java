// Stand-in for Minecraft 26.x: a tag's key.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
    @Override public String toString() { return "#" + location; }
}
