package org.bukkit.block;

import org.bukkit.Location;

/**
 * Stand-in for the Bukkit API's block state: what a block holds beyond its type.
 */
public interface BlockState {
    Location getLocation();
}
