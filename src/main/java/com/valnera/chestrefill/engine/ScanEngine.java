/*
 * Scans the cube or sphere of blocks around a player over many server ticks and refills each
 * chest, trapped chest and barrel that the scan settings enable. startScan takes one config
 * snapshot, schedules a ScanTask to run every tick, and records it in activeScans, which allows
 * one scan per player at a time. Each run moves a cursor through positions in z, then y, then x
 * order, stops at a batch size or a time budget, and hands containers to RefillEngine. When a scan
 * finishes or its player goes offline, finish cancels the task, removes it from activeScans, and
 * reports counts and elapsed time to the completion callback once.
 */
package com.valnera.chestrefill.engine;

import com.valnera.chestrefill.ChestRefillPlugin;
import com.valnera.chestrefill.model.ContainerType;
import com.valnera.chestrefill.model.PluginConfig;
import com.valnera.chestrefill.model.ScanSettings;
import com.valnera.chestrefill.model.ScanShape;
import com.valnera.chestrefill.model.SeedMode;
import com.valnera.chestrefill.util.InventoryKeyUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public final class ScanEngine {
    /**
     * Per-tick wall-clock limit of 3 ms on block processing; a tick's work ends at this limit or
     * at batchSize, whichever comes first.
     */
    private static final long DEFAULT_TICK_BUDGET_NANOS = 3_000_000L;

    private final ChestRefillPlugin plugin;
    private final RefillEngine refillEngine;
    private final Supplier<PluginConfig> configSupplier;
    /**
     * Running scan per player id; entries are removed by ScanTask.finish or by cancelAll.
     */
    private final Map<UUID, BukkitTask> activeScans = new ConcurrentHashMap<>();

    public ScanEngine(ChestRefillPlugin plugin, RefillEngine refillEngine, Supplier<PluginConfig> configSupplier) {
        this.plugin = plugin;
        this.refillEngine = refillEngine;
        this.configSupplier = configSupplier;
    }

    public boolean hasActiveScan(UUID playerId) {
        return activeScans.containsKey(playerId);
    }

    public void startScan(Player player, int range, Consumer<ScanResult> completion) {
        UUID playerId = player.getUniqueId();
        if (hasActiveScan(playerId)) {
            // A second request gets an immediate cancelled result with zero counts, and the
            // running scan continues.
            completion.accept(new ScanResult(0, 0, 0, 0L, true, "A scan is already running for this player."));
            return;
        }

        // The config is read once, so a config change during the scan does not affect it.
        PluginConfig snapshot = configSupplier.get();
        ScanTask task = new ScanTask(player, range, snapshot, completion);
        // Runs the task after one tick and then every tick until it cancels itself.
        BukkitTask bukkitTask = task.runTaskTimer(plugin, 1L, 1L);
        activeScans.put(playerId, bukkitTask);
    }

    /**
     * Stops every scheduled scan without calling its completion callback, because finish is only
     * reached from run.
     */
    public void cancelAll() {
        for (BukkitTask task : activeScans.values()) {
            task.cancel();
        }
        activeScans.clear();
    }

    private final class ScanTask extends BukkitRunnable {
        private final UUID playerId;
        private final World world;
        private final PluginConfig config;
        private final ScanSettings scanSettings;
        private final Consumer<ScanResult> completion;
        private final Random random;

        private final int centerX;
        private final int centerY;
        private final int centerZ;
        private final int range;
        private final int rangeSquared;

        private final int minX;
        private final int maxX;
        private final int minY;
        private final int maxY;
        private final int minZ;
        private final int maxZ;

        private final int batchSize;
        /**
         * Keys of containers already handled in this scan. A container reached from several block
         * positions is refilled at most once if InventoryKeyUtil gives those positions the same
         * key.
         */
        private final Set<String> processedContainerKeys = new HashSet<>();
        private final long startedAt = System.nanoTime();

        /**
         * Scan cursor, starting at the minimum corner of the box and carried between ticks.
         */
        private int x;
        private int y;
        private int z;

        /**
         * scannedBlocks counts positions in unloaded chunks but not positions outside the sphere.
         */
        private long scannedBlocks;
        private int containersFound;
        private int containersRefilled;
        private boolean finished;
        /**
         * iterationDone marks that the cursor has passed the last position, while finished keeps
         * the result from being reported twice.
         */
        private boolean iterationDone;

        private ScanTask(Player player, int range, PluginConfig config, Consumer<ScanResult> completion) {
            this.playerId = player.getUniqueId();
            this.world = player.getWorld();
            this.config = config;
            this.scanSettings = config.scanSettings();
            this.completion = completion;
            this.random = createRandom(config.refillSettings().seedMode(), player);

            Location location = player.getLocation();
            this.centerX = location.getBlockX();
            this.centerY = location.getBlockY();
            this.centerZ = location.getBlockZ();
            this.range = range;
            this.rangeSquared = range * range;

            this.minX = centerX - range;
            this.maxX = centerX + range;
            this.minZ = centerZ - range;
            this.maxZ = centerZ + range;

            int worldMinY = world.getMinHeight();
            // getMaxHeight is exclusive, so the top usable layer is one below it; only the
            // vertical range is clamped to the world.
            int worldMaxY = world.getMaxHeight() - 1;
            this.minY = Math.max(worldMinY, centerY - range);
            this.maxY = Math.min(worldMaxY, centerY + range);

            this.x = minX;
            this.y = minY;
            this.z = minZ;
            this.batchSize = computeBatchSize(range);
        }

        @Override
        public void run() {
            if (finished) {
                return;
            }
            Player onlinePlayer = plugin.getServer().getPlayer(playerId);
            // Checked every tick, so a player who leaves ends the scan with a cancelled result.
            if (onlinePlayer == null || !onlinePlayer.isOnline()) {
                finish(true, "Scan cancelled because the player went offline.");
                return;
            }

            long tickStart = System.nanoTime();
            int processedThisTick = 0;
            // Each tick processes at least one position and at most batchSize, and leaves early
            // once the time budget is spent.
            while (!iterationDone && processedThisTick < batchSize) {
                processCurrentPosition();
                advancePosition();
                processedThisTick++;

                if (System.nanoTime() - tickStart >= DEFAULT_TICK_BUDGET_NANOS) {
                    break;
                }
            }

            if (iterationDone) {
                finish(false, "Scan complete.");
            }
        }

        private void processCurrentPosition() {
            if (scanSettings.shape() == ScanShape.SPHERE) {
                int dx = x - centerX;
                int dy = y - centerY;
                int dz = z - centerZ;
                // Sphere mode skips positions beyond range by Euclidean distance: range 5 keeps
                // offset (3,4,0) at 25 but drops (3,4,1) at 26. Cube mode keeps the whole box.
                if (dx * dx + dy * dy + dz * dz > rangeSquared) {
                    return;
                }
            }

            scannedBlocks++;
            // Skip unloaded chunks instead of forcing them to load
            if (!world.isChunkLoaded(x >> 4, z >> 4)) {
                return;
            }

            Block block = world.getBlockAt(x, y, z);
            Material material = block.getType();
            if (material == Material.CHEST) {
                if (!scanSettings.includeChests()) {
                    return;
                }
                handleChest(block);
            } else if (material == Material.TRAPPED_CHEST) {
                if (!scanSettings.includeTrappedChests()) {
                    return;
                }
                // Trapped chests take the same path and are refilled with the CHEST container
                // type.
                handleChest(block);
            } else if (material == Material.BARREL) {
                if (!scanSettings.includeBarrels()) {
                    return;
                }
                handleBarrel(block);
            }
        }

        private void handleChest(Block block) {
            BlockState state = block.getState();
            // A block whose state is not the expected type is ignored.
            if (!(state instanceof Chest chest)) {
                return;
            }

            String key = InventoryKeyUtil.keyForChest(chest);
            // Set.add returns false for a key seen before, which skips the container without
            // counting it again.
            if (!processedContainerKeys.add(key)) {
                return;
            }

            containersFound++;
            // containersFound counts unique containers; containersRefilled counts only those where
            // at least one stack was placed.
            if (refillEngine.refillContainer(chest.getInventory(), ContainerType.CHEST, config, random)) {
                containersRefilled++;
            }
        }

        private void handleBarrel(Block block) {
            BlockState state = block.getState();
            if (!(state instanceof Barrel barrel)) {
                return;
            }

            String key = InventoryKeyUtil.keyForContainer(barrel);
            if (!processedContainerKeys.add(key)) {
                return;
            }

            containersFound++;
            if (refillEngine.refillContainer(barrel.getInventory(), ContainerType.BARREL, config, random)) {
                containersRefilled++;
            }
        }

        private void advancePosition() {
            // Advances like an odometer: z fastest, then y, then x, resetting inner axes on each
            // carry. At (maxX, maxY, maxZ) it sets iterationDone instead of moving.
            if (z < maxZ) {
                z++;
                return;
            }
            z = minZ;

            if (y < maxY) {
                y++;
                return;
            }
            y = minY;

            if (x < maxX) {
                x++;
                return;
            } else {
                iterationDone = true;
            }
        }

        private void finish(boolean cancelled, String message) {
            // The guard makes the completion callback fire once even if finish is reached again.
            if (finished) {
                return;
            }
            finished = true;
            cancel();
            // Removing the entry lets the player start a new scan.
            activeScans.remove(playerId);

            // Elapsed time since the task was constructed, in whole milliseconds.
            long elapsedMillis = Math.max(0L, (System.nanoTime() - startedAt) / 1_000_000L);
            completion.accept(new ScanResult(scannedBlocks, containersFound, containersRefilled, elapsedMillis, cancelled, message));
        }

        private int computeBatchSize(int range) {
            // Scales with range and is clamped to 200..1000: range 10 gives 280, range 100 or more
            // gives 1000, and range 0 gives 200.
            int dynamic = 200 + Math.min(range * 8, 800);
            return Math.max(200, Math.min(1000, dynamic));
        }

        private Random createRandom(SeedMode seedMode, Player player) {
            // PLAYER mode seeds from the XOR of the two UUID halves, so each scan by the same
            // player starts the same random sequence. Other modes use an unseeded generator.
            if (seedMode == SeedMode.PLAYER) {
                UUID uuid = player.getUniqueId();
                long seed = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
                return new Random(seed);
            }
            return new Random();
        }
    }
}
