/*
 * Enables the plug-in with faulty config.yml text and checks each warning logged, in order, and
 * what still loads or which fallback applies.
 */
package com.valnera.chestrefill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * config.yml as ConfigManager reads it when the plug-in is enabled.
 */
class ConfigManagerTest extends StandInServerTest {

    @Test
    void invalidEntriesAreSkippedWithAWarning() throws Exception {
        // Each entry breaks one rule: an unknown name, a block that is no item, chance above 100,
        // min above max, no item key; the sword loses only its bad enchants, and the emerald comes
        // through the material key with a quoted chance.
        enable("""
                loot:
                  - {item: no_such_item, chancePercent: 10}
                  - {item: water, chancePercent: 10}
                  - {item: diamond, chancePercent: 100.5}
                  - {item: bread, chancePercent: 10, amountMin: 5, amountMax: 2}
                  - {chancePercent: 10}
                  - {item: diamond_sword, chancePercent: 10, enchants: {sharpness: 2, not_an_enchant: 1, unbreaking: 0}}
                  - {material: 'minecraft:emerald[custom_name=x]', chancePercent: '30'}
                lootMap:
                  apple: 20
                  stone: 150
                """);

        assertEquals(List.of(
                "loot[0].item item 'no_such_item' is invalid on this server. Skipping entry.",
                "loot[1].item item 'water' is not a valid item. Skipping entry.",
                "loot[2].chancePercent must be between 0 and 100. Skipping entry.",
                "loot[3].amountMin cannot be greater than amountMax. Skipping entry.",
                "loot[4] requires 'item' or 'material'. Skipping entry.",
                "lootMap.stone must be between 0 and 100. Skipping entry."),
                warnings.stream().filter(warning -> !warning.startsWith("loot[5].enchants")).toList());
        assertTrue(warnings.containsAll(List.of(
                "loot[5].enchants.not_an_enchant is not a valid enchantment. Skipping enchant.",
                "loot[5].enchants.unbreaking must be an integer >= 1. Skipping enchant.")), warnings::toString);
        // The sword, the emerald from its item string and the apple from lootMap.
        assertTrue(infos.contains("ChestRefill config loaded. Valid loot entries: 3"), infos::toString);
    }

    @Test
    void invalidSettingsFallBackWithAWarning() throws Exception {
        // Every setting is off: an unknown shape and seed mode, a zero rangeMax, and a
        // randomizeAmount min of 0 whose max then falls below the corrected min of 1.
        enable("""
                settings:
                  scan: {shape: hexagon, rangeMax: 0}
                  refill: {seedMode: sometimes, randomizeAmount: {min: 0, max: 0}}
                loot: [{item: bread, chancePercent: 100}]
                """);

        assertEquals(List.of(
                "Invalid settings.scan.shape='hexagon'. Using SPHERE.",
                "settings.scan.rangeMax must be >= 1. Using 128.",
                "settings.refill.randomizeAmount.min must be >= 1. Using 1.",
                "settings.refill.randomizeAmount.max is less than min. Using min value.",
                "Invalid settings.refill.seedMode='sometimes'. Using RANDOM."), warnings);
        // run sends no ticks, so only the immediate replies show that 200 is cut to the fallback
        // 128 and the shape fell back to SPHERE.
        String messages = run(player, "chestrefill 200");
        assertTrue(messages.contains("clamped to configured max: 128") && messages.contains("SPHERE mode"), messages);
    }
}
