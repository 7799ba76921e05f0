// Stand-in for Minecraft 26.x: the sound manager; the stand-in has no audio, so it plays nothing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {}
}
