/*
 * Global amount range for loot entries that set no bounds.
 */
package com.valnera.chestrefill.model;

public record RandomizeAmountSettings(
        boolean enabled,
        int min,
        int max
) {
}
