// Stand-in for Minecraft 26.x: text formatting codes (styles are not drawn by the stand-in).
package net.minecraft;

/**
 * Only three of the game's constants.
 */
public enum ChatFormatting { GREEN, GRAY, DARK_GRAY }
