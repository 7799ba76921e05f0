// Stand-in for Minecraft 26.x: a sound event, known by its id.
package net.minecraft.sounds;

public record SoundEvent(String location) {}
