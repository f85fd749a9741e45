package org.bukkit;

import java.util.Locale;

/**
 * Stand-in for the Bukkit API's materials: the containers the plug-in scans for, the items that
 * config.yml and the tests name, and blocks that are no item.
 */
public enum Material {
    AIR(false),
    WATER(false),
    STONE(true),
    CHEST(true),
    TRAPPED_CHEST(true),
    BARREL(true),
    APPLE(true),
    BREAD(true),
    IRON_INGOT(true),
    DIAMOND(true),
    EMERALD(true),
    DIAMOND_SWORD(true);

    private final boolean item;

    Material(boolean item) {
        this.item = item;
    }

    /**
     * Takes "DIAMOND", "diamond" and "minecraft:diamond"; null for any other name. The stand-in
     * has no legacy names, so legacyName changes nothing.
     */
    public static Material matchMaterial(String name, boolean legacyName) {
        String upper = name.toUpperCase(Locale.ROOT);
        if (upper.startsWith("MINECRAFT:")) {
            upper = upper.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(upper);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
