// Stand-in for Minecraft 26.x: a menu with a crafting grid and a result slot.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.StackedItemContents;

public abstract class AbstractCraftingMenu extends AbstractContainerMenu {
    private final int width;
    private final int height;
    protected final SimpleContainer craftSlots;
    protected final SimpleContainer resultSlots = new SimpleContainer(1);
    private final List<Slot> inputGridSlots = new ArrayList<>();

    protected AbstractCraftingMenu(int containerId, int width, int height) {
        super(containerId);
        this.width = width;
        this.height = height;
        this.craftSlots = new SimpleContainer(width * height);
    }

    /**
     * A plain Slot with no player argument, unlike Minecraft, which adds a ResultSlot that uses up
     * the grid's ingredients when the result is taken.
     */
    protected void addResultSlot(int x, int y) { addSlot(new Slot(resultSlots, 0, x, y)); }

    protected void addCraftingGridSlots(int x, int y) {
        for (int row = 0; row < height; row++)
            for (int column = 0; column < width; column++)
                inputGridSlots.add(addSlot(new Slot(craftSlots, row * width + column, x + column * 18, y + row * 18)));
    }

    public int getGridWidth() { return width; }
    public int getGridHeight() { return height; }
    public List<Slot> getInputGridSlots() { return inputGridSlots; }

    public void fillCraftSlotsStackedContents(StackedItemContents contents) {
        inputGridSlots.forEach(slot -> contents.accountStack(slot.getItem()));
    }
}
