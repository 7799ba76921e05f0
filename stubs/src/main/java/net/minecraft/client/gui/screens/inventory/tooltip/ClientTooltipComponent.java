// Stand-in for Minecraft 26.x: one line (or image) of a drawn tooltip.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public interface ClientTooltipComponent {
    /** Stand-in: the line's text ("" for an image). */
    String standinText();

    static ClientTooltipComponent create(Component text) { return text::getString; }

    static ClientTooltipComponent create(TooltipComponent image) { return () -> ""; }
}
