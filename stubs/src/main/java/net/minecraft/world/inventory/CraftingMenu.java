// Stand-in for Minecraft 26.x: a crafting table's menu (3x3 grid).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class CraftingMenu extends AbstractCraftingMenu {
    public CraftingMenu(int containerId, Inventory inventory) {
        super(containerId, 3, 3);
        addResultSlot(124, 35);
        addCraftingGridSlots(30, 17);
        addStandardInventorySlots(inventory, 8, 84);
    }
}
