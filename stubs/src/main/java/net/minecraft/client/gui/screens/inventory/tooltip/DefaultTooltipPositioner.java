// Stand-in for Minecraft 26.x: the default tooltip placement.
package net.minecraft.client.gui.screens.inventory.tooltip;

public final class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final ClientTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    private DefaultTooltipPositioner() {}
}
