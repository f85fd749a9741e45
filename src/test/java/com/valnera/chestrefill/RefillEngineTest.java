/*
 * Each test enables a config, places chests or barrels a block or two from the player at (0, 64,
 * 0), runs one scan and reads the slots it left. Totals show caps summed over stacks, kept items
 * and counts per container kind; item lists show duplicates, chances and an entry's own amount,
 * name, lore and enchants.
 */
package com.valnera.chestrefill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/**
 * The refill rules, seen in the containers that a scan fills.
 */
class RefillEngineTest extends StandInServerTest {

    @Test
    void perItemCapsHoldWithOverrideKeysResolvedToTheItem() throws Exception {
        // Bread comes in 10s against the default cap 16, diamonds in 5s against an override
        // written as DIAMOND while the entry says minecraft:diamond.
        enable("""
                settings: {refill: {maxPerItemPerContainer: {default: 16, overrides: {DIAMOND: 2}}}}
                loot:
                  - {item: bread, chancePercent: 50, amountMin: 10, amountMax: 10}
                  - {item: 'minecraft:diamond', chancePercent: 50, amountMin: 5, amountMax: 5}
                """);
        Block chest = place(1, 64, 0, Material.CHEST);

        scan(2);

        // Exactly 16 from draws of 10 means a draw is trimmed to fit the cap, not dropped.
        assertEquals(16, total(chest, Material.BREAD));
        assertEquals(2, total(chest, Material.DIAMOND));
    }

    @Test
    void withoutDuplicatesEachItemComesOnce() throws Exception {
        enable("""
                settings: {refill: {allowDuplicates: false}}
                loot: [{item: bread, chancePercent: 50}, {item: apple, chancePercent: 50}]
                """);
        Block chest = place(1, 64, 0, Material.CHEST);

        scan(2);

        // Sorted because slot positions are not fixed; without duplicates the two entries give one
        // item each.
        assertEquals(List.of(Material.APPLE, Material.BREAD),
                items(chest).stream().map(ItemStack::getType).sorted().toList());
    }

    @Test
    void keptItemsCountTowardTheCapsAndAFullContainerGetsNothing() throws Exception {
        enable("""
                settings: {refill: {clearBeforeRefill: false, itemsPerContainer: {chest: 3}}}
                loot: [{item: diamond, chancePercent: 100, amountMin: 5, amountMax: 5}]
                """);
        Block chest = place(1, 64, 0, Material.CHEST);
        Inventory kept = ((Chest) chest.getState()).getInventory();
        ItemStack diamonds = new ItemStack(Material.DIAMOND);
        diamonds.setAmount(14);
        kept.setItem(0, diamonds);
        // At x 1 and x -2 the chests are not adjacent, so they stay two single chests.
        Block full = place(-2, 64, 0, Material.CHEST);
        Inventory fullInventory = ((Chest) full.getState()).getInventory();
        // All 27 slots hold stone, so this chest is found but gets nothing and is not counted as
        // refilled.
        for (int slot = 0; slot < 27; slot++) {
            fullInventory.setItem(slot, new ItemStack(Material.STONE));
        }

        String messages = scan(3);

        assertTrue(messages.contains("found 2 containers, refilled 1 containers"), messages);
        // 14 kept diamonds plus draws of 5 would pass 16, so the scan adds just 2 and leaves slot
        // 0 as it was.
        assertEquals(16, total(chest, Material.DIAMOND));
        assertEquals(14, slots(chest)[0].getAmount());
        assertEquals(27, total(full, Material.STONE));
    }

    @Test
    void zeroChanceEntriesAndKindsSetToZeroGetNothing() throws Exception {
        // Chests take 0 items, barrels 20, and the cap of 64 leaves room for 20 bread; diamond at
        // 0 percent is never drawn.
        enable("""
                settings: {refill: {itemsPerContainer: {chest: 0, barrel: 20}, maxPerItemPerContainer: {default: 64}}}
                loot: [{item: diamond, chancePercent: 0}, {item: bread, chancePercent: 100}]
                """);
        Block chest = place(1, 64, 0, Material.CHEST);
        Block barrel = place(-1, 64, 0, Material.BARREL);

        String messages = scan(2);

        assertTrue(messages.contains("found 2 containers, refilled 1 containers"), messages);
        assertTrue(items(chest).isEmpty());
        // Twenty filled slots: each of the 20 draws took its own slot.
        assertEquals(20, items(barrel).size());
        assertTrue(items(barrel).stream().allMatch(item -> item.getType() == Material.BREAD));
    }

    @Test
    void anEntrysOwnAmountsBeatTheGlobalRangeAndItsMetaIsApplied() throws Exception {
        // The sword sets amountMin 7 only, yet gets 7, not the global 3 that the apple gets; &b
        // and &7 become section-sign codes.
        enable("""
                settings: {refill: {allowDuplicates: false, itemsPerContainer: {chest: 2}, randomizeAmount: {min: 3, max: 3}}}
                loot:
                  - {item: diamond_sword, chancePercent: 50, amountMin: 7, name: '&bBlade', lore: ['&7Old'], enchants: {sharpness: 2}}
                  - {item: apple, chancePercent: 50}
                """);
        Block chest = place(1, 64, 0, Material.CHEST);

        scan(2);

        assertEquals(7, total(chest, Material.DIAMOND_SWORD));
        assertEquals(3, total(chest, Material.APPLE));
        ItemMeta meta = items(chest).stream().filter(item -> item.getType() == Material.DIAMOND_SWORD)
                .findFirst().orElseThrow().getItemMeta();
        assertEquals("\u00A7bBlade", meta.getDisplayName());
        assertEquals(List.of("\u00A77Old"), meta.getLore());
        assertEquals(Map.of(Enchantment.SHARPNESS, 2), meta.getEnchants());
    }

    @Test
    void playerSeedGivesTheSamePlayerTheSameLoot() throws Exception {
        enable("""
                settings: {refill: {seedMode: PLAYER}}
                loot: [{item: bread, chancePercent: 30}, {item: apple, chancePercent: 30}, {item: diamond, chancePercent: 40}]
                """);
        Block chest = place(1, 64, 0, Material.CHEST);

        // With PLAYER seeding the second scan must put the same items in the same slots.
        scan(2);
        String first = describe(slots(chest));
        scan(2);

        assertEquals(first, describe(slots(chest)));
        // The first scan placed something, so the equality is not between two empty chests.
        assertFalse(first.equals(describe(new ItemStack[27])));
    }

    /**
     * One token per slot, in slot order, with - for an empty slot.
     */
    private static String describe(ItemStack[] slots) {
        return Arrays.stream(slots).map(item -> item == null ? "-" : item.getType() + "x" + item.getAmount()).toList().toString();
    }
}
