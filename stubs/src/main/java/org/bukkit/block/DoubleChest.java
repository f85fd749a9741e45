package org.bukkit.block;

import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Stand-in for two joined chests: its inventory is both halves' slots, left then right.
 */
public final class DoubleChest implements InventoryHolder {
    private final Chest left;
    private final Chest right;
    private final DoubleChestInventory inventory;

    /**
     * Built from two halves here; Bukkit's public constructor takes a DoubleChestInventory
     * instead.
     */
    DoubleChest(Chest left, Chest right) {
        this.left = left;
        this.right = right;
        this.inventory = new DoubleChestInventory(this, left.getBlockInventory(), right.getBlockInventory());
    }

    public InventoryHolder getLeftSide() {
        return left;
    }

    public InventoryHolder getRightSide() {
        return right;
    }

    @Override
    public DoubleChestInventory getInventory() {
        return inventory;
    }
}
