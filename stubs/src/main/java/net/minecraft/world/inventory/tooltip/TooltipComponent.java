// Stand-in for Minecraft 26.x: extra tooltip content of an item (none here).
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
