/*
 * Immutable summary of one scan, passed to the completion callback.
 */
package com.valnera.chestrefill.engine;

public record ScanResult(long scannedBlocks, int containersFound, int containersRefilled, long elapsedMillis, boolean cancelled, String statusMessage) {
}
