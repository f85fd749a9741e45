package org.bukkit.enchantments;

import java.util.Locale;

import org.bukkit.NamespacedKey;

/**
 * Stand-in for the Bukkit API's enchantments: a few, each with its key and highest normal level.
 */
public enum Enchantment {
    /**
     * Only three exist here, so getByKey gives null for other vanilla enchantments, unlike Bukkit.
     */
    SHARPNESS(5),
    UNBREAKING(3),
    EFFICIENCY(5);

    private final int maxLevel;

    Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public static Enchantment getByName(String name) {
        for (Enchantment enchantment : values()) {
            if (enchantment.name().equals(name)) {
                return enchantment;
            }
        }
        return null;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment enchantment : values()) {
            if (enchantment.getKey().equals(key)) {
                return enchantment;
            }
        }
        return null;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
