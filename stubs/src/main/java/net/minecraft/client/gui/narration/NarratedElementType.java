// Stand-in for Minecraft 26.x: kinds of narrated text.
package net.minecraft.client.gui.narration;

/**
 * Only TITLE of the game's types.
 */
public enum NarratedElementType { TITLE }
