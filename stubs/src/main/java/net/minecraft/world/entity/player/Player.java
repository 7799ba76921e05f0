// Stand-in for Minecraft 26.x: a player, client or server side.
package net.minecraft.world.entity.player;

import net.minecraft.world.inventory.InventoryMenu;

public abstract class Player {
    private final Inventory inventory;
    public final InventoryMenu inventoryMenu;

    protected Player(Inventory inventory) {
        this.inventory = inventory;
        this.inventoryMenu = new InventoryMenu(inventory);
    }

    public Inventory getInventory() { return inventory; }
}
