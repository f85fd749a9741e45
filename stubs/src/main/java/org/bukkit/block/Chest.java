package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in for a chest or trapped chest: 27 slots of its own, 54 shared with the chest it joined.
 */
public final class Chest implements Container {
    private static final int[][] SIDES = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    private final Block block;
    private final Inventory inventory = new Inventory(this, 27);
    private Chest partner;

    Chest(Block block) {
        this.block = block;
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }

    /**
     * This half's own slots, also inside a double chest.
     */
    public Inventory getBlockInventory() {
        return inventory;
    }

    /**
     * The double chest's 54 slots when joined, else this chest's own.
     */
    @Override
    public Inventory getInventory() {
        if (partner == null) {
            return inventory;
        }
        // The half to the west or north is the left side, whichever half is asked.
        boolean left = block.getX() < partner.block.getX() || block.getZ() < partner.block.getZ();
        return new DoubleChest(left ? this : partner, left ? partner : this).getInventory();
    }

    void pairWithNeighbour() {
        for (int[] side : SIDES) {
            Block neighbour = block.getRelative(side[0], side[1]);
            if (neighbour.getType() == block.getType() && neighbour.getState() instanceof Chest other
                    && other.partner == null) {
                partner = other;
                other.partner = this;
                return;
            }
        }
    }

    void unpair() {
        if (partner != null) {
            partner.partner = null;
            partner = null;
        }
    }
}
