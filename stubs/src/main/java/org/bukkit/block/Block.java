package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Stand-in for a block of the world; a chest, trapped chest or barrel also holds its container.
 */
public final class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private Container container;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public BlockState getState() {
        return container != null ? container : this::getLocation;
    }

    Block getRelative(int dx, int dz) {
        return world.getBlockAt(x + dx, y, z + dz);
    }

    /**
     * Replaces the block, and with it any container and its items. A chest placed beside a lone
     * chest of the same kind joins it into a double chest.
     */
    public void setType(Material newType) {
        if (container instanceof Chest chest) {
            chest.unpair();
        }
        type = newType;
        container = switch (newType) {
            case CHEST, TRAPPED_CHEST -> new Chest(this);
            case BARREL -> new Barrel(this);
            default -> null;
        };
        world.update(this);
        if (container instanceof Chest chest) {
            chest.pairWithNeighbour();
        }
    }
}
