/*
 * Settings for the scan's shape and range and for which container kinds it includes.
 */
package com.valnera.chestrefill.model;

public record ScanSettings(
        ScanShape shape,
        int rangeMax,
        boolean includeChests,
        boolean includeBarrels,
        boolean includeTrappedChests
) {
}
