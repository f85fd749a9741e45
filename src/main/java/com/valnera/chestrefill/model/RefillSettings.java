/*
 * Refill options, with lookups for per-container item counts and per-item caps.
 */
package com.valnera.chestrefill.model;

import java.util.Map;

public record RefillSettings(
        boolean clearBeforeRefill,
        int chestItemsPerContainer,
        int barrelItemsPerContainer,
        int defaultMaxPerItem,
        Map<String, Integer> maxPerItemOverrides,
        boolean allowDuplicates,
        RandomizeAmountSettings randomizeAmount,
        SeedMode seedMode
) {
    public int itemsPerContainer(ContainerType containerType) {
        // Any type other than BARREL uses the chest count.
        return containerType == ContainerType.BARREL ? barrelItemsPerContainer : chestItemsPerContainer;
    }

    /**
     * Falls back to defaultMaxPerItem when the key has no override and never returns below 1, so
     * an override of 0 yields 1.
     */
    public int maxFor(String itemKey) {
        return Math.max(1, maxPerItemOverrides.getOrDefault(itemKey, defaultMaxPerItem));
    }
}
