// Stand-in for Minecraft 26.x: a chest's menu (rows of 9 slots, then the player's inventory).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, Inventory inventory, int rows) {
        super(containerId);
        SimpleContainer container = new SimpleContainer(rows * 9);
        for (int row = 0; row < rows; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(container, row * 9 + column, 8 + column * 18, 18 + row * 18));
        addStandardInventorySlots(inventory, 8, 31 + rows * 18);
    }
}
