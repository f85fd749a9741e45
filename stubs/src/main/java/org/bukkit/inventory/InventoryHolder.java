package org.bukkit.inventory;

/**
 * Stand-in for the Bukkit API's inventory holder: a container or a double chest.
 */
public interface InventoryHolder {
    Inventory getInventory();
}
