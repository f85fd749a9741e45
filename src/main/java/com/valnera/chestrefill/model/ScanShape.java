package com.valnera.chestrefill.model;

import java.util.Locale;

/**
 * SPHERE skips the cube's corners outside the range; CUBE scans the whole cube around the player.
 */
public enum ScanShape {
    SPHERE,
    CUBE;

    /**
     * The constant named by raw, ignoring case; the fallback for null or an unknown name.
     */
    public static ScanShape fromString(String raw, ScanShape fallback) {
        if (raw == null) {
            return fallback;
        }
        try {
            return valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
