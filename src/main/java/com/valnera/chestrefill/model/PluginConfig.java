/*
 * Bundles scan settings, refill settings and the loot entries to choose from.
 */
package com.valnera.chestrefill.model;

import java.util.List;

public record PluginConfig(
        ScanSettings scanSettings,
        RefillSettings refillSettings,
        List<LootEntry> lootEntries
) {
}
