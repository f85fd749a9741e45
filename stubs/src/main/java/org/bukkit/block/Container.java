package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

/**
 * Stand-in for the Bukkit API's container: a block state with an inventory.
 */
public interface Container extends BlockState, InventoryHolder {
}
