/*
 * Builds string keys that identify a container's storage, so that both halves of a double chest
 * share one key. keyForContainer sends chests to keyForChest, which resolves double chests through
 * their holder and sorts the two half keys. Single chests and every other container fall back to
 * keyFromLocation, which joins the world ID and block coordinates.
 */
package com.valnera.chestrefill.util;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class InventoryKeyUtil {
    private InventoryKeyUtil() {
    }

    public static String keyForContainer(Container container) {
        if (container instanceof Chest chest) {
            return keyForChest(chest);
        }
        return keyFromLocation(container.getLocation());
    }

    public static String keyForChest(Chest chest) {
        Inventory inventory = chest.getInventory();
        if (inventory instanceof DoubleChestInventory) {
            InventoryHolder holder = inventory.getHolder();
            if (holder instanceof DoubleChest doubleChest) {
                // Halves that are block states are keyed by their location. Any other half gets an
                // identity-based key, which matches only for the same holder object.
                String left = holderKey(doubleChest.getLeftSide());
                String right = holderKey(doubleChest.getRightSide());
                // Order both halves so either side of a double chest yields the same key
                if (left.compareTo(right) <= 0) {
                    return "double:" + left + "|" + right;
                }
                return "double:" + right + "|" + left;
            }
        }
        return keyFromLocation(chest.getLocation());
    }

    private static String holderKey(InventoryHolder holder) {
        if (holder instanceof BlockState blockState) {
            return keyFromLocation(blockState.getLocation());
        }
        return "holder:" + holder.getClass().getName() + "@" + System.identityHashCode(holder);
    }

    public static String keyFromLocation(Location location) {
        if (location == null) {
            // Every container with a null location gets this same fixed key.
            return "unknown";
        }
        World world = location.getWorld();
        // A location without a world falls back to a fixed placeholder ID. Keys take the form
        // worldId:x:y:z, for example worldId:10:64:-3.
        UUID worldId = world != null ? world.getUID() : new UUID(0L, 0L);
        return worldId + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ();
    }
}
