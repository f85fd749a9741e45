/*
 * One 27-slot inventory, kept until the block changes.
 */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in for a barrel: 27 slots.
 */
public final class Barrel implements Container {
    private final Block block;
    private final Inventory inventory = new Inventory(this, 27);

    Barrel(Block block) {
        this.block = block;
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
