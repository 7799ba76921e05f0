// Stand-in for Minecraft 26.x: where a tooltip goes relative to the pointer.
package net.minecraft.client.gui.screens.inventory.tooltip;

public interface ClientTooltipPositioner {}
