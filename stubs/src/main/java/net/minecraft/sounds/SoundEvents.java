// Stand-in for Minecraft 26.x: the sound events the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent("minecraft:ui.button.click");

    private SoundEvents() {}
}
