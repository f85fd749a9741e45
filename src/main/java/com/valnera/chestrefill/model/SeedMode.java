package com.valnera.chestrefill.model;

import java.util.Locale;

/**
 * RANDOM draws fresh loot on every scan; PLAYER seeds the draw from the player's UUID, so the same
 * player gets the same loot each time.
 */
public enum SeedMode {
    RANDOM,
    PLAYER;

    /**
     * The constant named by raw, ignoring case; the fallback for null or an unknown name.
     */
    public static SeedMode fromString(String raw, SeedMode fallback) {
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
