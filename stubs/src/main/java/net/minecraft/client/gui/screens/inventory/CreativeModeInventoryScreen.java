// Stand-in for Minecraft 26.x: the creative inventory; its item picker is a plain (non-crafting) 5-row menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<ChestMenu> {
    public CreativeModeInventoryScreen(LocalPlayer player) {
        super(new ChestMenu(0, player.getInventory(), 5), player.getInventory(), Component.empty());
    }
}
