package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;

/**
 * Stand-in for a Minecraft world: heights -64 to 320, air wherever no block was placed.
 */
public final class World {
    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public UUID getUID() {
        return uid;
    }

    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    /**
     * The stand-in holds its whole world in memory, so every chunk is loaded.
     */
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    public Block getBlockAt(int x, int y, int z) {
        Block block = blocks.get(List.of(x, y, z));
        return block != null ? block : new Block(this, x, y, z);
    }

    /**
     * Called by Block.setType: keeps a placed block and forgets one turned back into air.
     */
    public void update(Block block) {
        List<Integer> position = List.of(block.getX(), block.getY(), block.getZ());
        if (block.getType().isAir()) {
            blocks.remove(position);
        } else {
            blocks.put(position, block);
        }
    }
}
