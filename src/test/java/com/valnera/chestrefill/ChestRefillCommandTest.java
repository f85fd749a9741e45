package com.valnera.chestrefill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * /chestrefill: the scan, reload, tab completion and the refusals.
 */
class ChestRefillCommandTest extends StandInServerTest {
    /**
     * One bread entry at 100 percent, so every drawn item is bread and only the counts vary.
     */
    private static final String BREAD_ONLY = "loot: [{item: bread, chancePercent: 100}]\n";

    @Test
    void scanRefillsEachContainerInRangeOnce() throws Exception {
        // Chests take 2 items and barrels 1; the trapped chest takes the chest count, as its
        // assertion shows.
        enable("settings: {refill: {itemsPerContainer: {chest: 2, barrel: 1}}}\n" + BREAD_ONLY);
        Block chest = place(2, 64, 0, Material.CHEST);
        Block left = place(-3, 64, 0, Material.CHEST);
        // Placed beside left, this joins it into one double chest, so 5 container blocks in range
        // count as 4 containers; their 2 items may land in either half.
        Block right = place(-3, 64, 1, Material.CHEST);
        Block trapped = place(0, 64, -4, Material.TRAPPED_CHEST);
        Block barrel = place(0, 65, 3, Material.BARREL);
        Block outOfRange = place(20, 64, 0, Material.CHEST);

        String messages = scan(6);

        assertTrue(messages.contains("found 4 containers, refilled 4 containers"), messages);
        assertEquals(2, items(chest).size());
        assertEquals(2, items(left).size() + items(right).size());
        assertEquals(2, items(trapped).size());
        assertEquals(1, items(barrel).size());
        assertTrue(items(outOfRange).isEmpty());
        assertTrue(items(chest).stream().allMatch(item -> item.getType() == Material.BREAD));
    }

    @ParameterizedTest
    @ValueSource(strings = {"sphere", "cube"})
    void aCubeCornerIsRefilledInCubeModeOnly(String shape) throws Exception {
        enable("settings: {scan: {shape: " + shape + "}}\n" + BREAD_ONLY);
        // Offset (4, 4, 0) lies inside the cube of range 5 but 32 > 25 puts it outside the sphere.
        Block corner = place(4, 68, 0, Material.CHEST);

        String messages = scan(5);

        assertEquals(shape.equals("cube"), !items(corner).isEmpty(), messages);
        assertEquals(List.of(), warnings);
    }

    @Test
    void reloadAppliesTheChangedConfigForTheConsoleButNotAPlainPlayer() throws Exception {
        enable(null);
        // Only the file changes here; the running plug-in keeps the bundled config until a reload.
        writeConfig("settings: {scan: {rangeMax: 4}}\n" + BREAD_ONLY);

        assertTrue(run(player, "chestrefill reload").contains("You do not have permission to reload"));
        // No clamp message yet, so the bundled rangeMax is at least 10.
        assertFalse(scan(10).contains("clamped"));
        assertTrue(run(console, "chestrefill reload").contains("ChestRefill config reloaded."));
        assertTrue(scan(10).contains("Range clamped to configured max: 4."));
    }

    @Test
    void tabCompletionOffersReloadToAdminsOnly() throws Exception {
        enable(null);

        // A player without op gets only the suggested ranges, and the prefix 1 narrows them to 16.
        assertEquals(List.of("8", "16", "32", "64"), server.tabComplete(player, "chestrefill "));
        assertEquals(List.of("16"), server.tabComplete(player, "chestrefill 1"));
        player.setOp(true);
        // Once op, reload comes first, and RE shows that the prefix match ignores case.
        assertEquals(List.of("reload", "8", "16", "32", "64"), server.tabComplete(player, "chestrefill "));
        assertEquals(List.of("reload"), server.tabComplete(player, "chestrefill RE"));
        assertEquals(List.of(), server.tabComplete(player, "chestrefill 8 "));
    }

    @Test
    void scanRequestsAreRefusedOrClamped() throws Exception {
        enable("settings: {scan: {rangeMax: 10}}\n" + BREAD_ONLY);

        assertTrue(run(console, "chestrefill 5").contains("This command can only be used by players."));
        assertTrue(run(player, "chestrefill").contains("Usage: /chestrefill <range> or /chestrefill reload"));
        assertTrue(run(player, "chestrefill 1 2").contains("Usage: /chestrefill <range> or /chestrefill reload"));
        assertTrue(run(player, "chestrefill 2.5").contains("Invalid range. It must be a whole number greater than 0."));
        assertTrue(run(player, "chestrefill 0").contains("Range must be greater than 0."));
        // 50 exceeds rangeMax 10, so the scan starts at 10 instead of being refused.
        String clamped = run(player, "chestrefill 50");
        assertTrue(clamped.contains("Range clamped to configured max: 10.") && clamped.contains("(range 10)"), clamped);
        // run never ticks, so the clamped scan is still running and a second one is refused.
        assertTrue(run(player, "chestrefill 5").contains("A chest refill scan is already running for you."));
        player.setPermission("chestrefill.use", false);
        assertTrue(run(player, "chestrefill 5").contains("You do not have permission to use this command."));
    }

    @Test
    void scansAreRefusedWhenNothingCanBePlaced() throws Exception {
        // The only entry names no item, so the pool is empty and no scan starts.
        enable("loot: [{item: no_such_item, chancePercent: 50}]");
        assertTrue(run(player, "chestrefill 5").contains("Loot pool is empty or invalid."));

        writeConfig("settings: {refill: {itemsPerContainer: {chest: 0, barrel: 0}}}\n" + BREAD_ONLY);
        run(console, "chestrefill reload");
        // With both counts at 0 a scan could place nothing, so it is refused too.
        assertTrue(run(player, "chestrefill 5").contains("Both itemsPerContainer values are 0."));
    }

    @Test
    void aScanEndsSilentlyWhenThePlayerGoesOffline() throws Exception {
        enable(BREAD_ONLY);
        Block chest = place(5, 64, 0, Material.CHEST);
        run(player, "chestrefill 5");
        // Whatever the player receives after the scan's start message.
        int before = player.getMessages().size();
        // Two ticks let the scan start before the player leaves; the later checks expect the chest
        // still empty.
        tick(2);

        player.setOnline(false);
        tick(100);
        player.setOnline(true);

        assertTrue(items(chest).isEmpty());
        assertEquals("", playerMessagesSince(before));
        // A new request is accepted, so the ended scan no longer counts as running for this
        // player.
        assertFalse(run(player, "chestrefill 5").contains("already running"));
    }
}
