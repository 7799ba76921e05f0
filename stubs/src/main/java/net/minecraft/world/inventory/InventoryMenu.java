// Stand-in for Minecraft 26.x: the player's own inventory menu with its 2x2 crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractCraftingMenu {
    public InventoryMenu(Inventory inventory) {
        super(0, 2, 2);
        addResultSlot(154, 28);
        addCraftingGridSlots(98, 18);
        addStandardInventorySlots(inventory, 8, 84);
    }
}
