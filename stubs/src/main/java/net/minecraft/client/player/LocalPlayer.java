// Stand-in for Minecraft 26.x: the client's player, with its recipe book.
package net.minecraft.client.player;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ClientRecipeBook recipeBook;

    /**
     * The level is dropped here, whereas Minecraft's player keeps it for level().
     */
    public LocalPlayer(ClientLevel level, Inventory inventory, ClientRecipeBook recipeBook) {
        super(inventory);
        this.recipeBook = recipeBook;
    }

    public ClientRecipeBook getRecipeBook() { return recipeBook; }
}
