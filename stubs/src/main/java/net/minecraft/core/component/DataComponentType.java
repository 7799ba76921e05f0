// Stand-in for Minecraft 26.x: the type of an item stack component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
    @Override public String toString() { return "minecraft:" + name; }
}
