package org.bukkit.inventory;

import java.util.Arrays;

/**
 * Stand-in for a double chest's inventory: the left half's slots, then the right half's, read and
 * written through to both.
 */
public final class DoubleChestInventory extends Inventory {
    /**
     * Bukkit exposes these halves through getLeftSide and getRightSide; this stub keeps them
     * private.
     */
    private final Inventory left;
    private final Inventory right;

    public DoubleChestInventory(InventoryHolder holder, Inventory left, Inventory right) {
        super(holder, 0);
        this.left = left;
        this.right = right;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] leftContents = left.getContents();
        ItemStack[] rightContents = right.getContents();
        ItemStack[] contents = Arrays.copyOf(leftContents, leftContents.length + rightContents.length);
        System.arraycopy(rightContents, 0, contents, leftContents.length, rightContents.length);
        return contents;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        int leftSize = left.getContents().length;
        if (slot < leftSize) {
            left.setItem(slot, item);
        } else {
            right.setItem(slot - leftSize, item);
        }
    }

    @Override
    public void clear() {
        left.clear();
        right.clear();
    }
}
