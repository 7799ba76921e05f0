// Stand-in for Minecraft 26.x: a world's registries (items and tags live in BuiltInRegistries here).
package net.minecraft.core;

public class RegistryAccess {
}
