package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for the Bukkit API's item factory.
 */
public final class ItemFactory {

    /**
     * Reads an item string such as minecraft:diamond_sword[damage=5] to its item. The stand-in's
     * items carry no components, so those in brackets are only checked to be closed.
     */
    public ItemStack createItemStack(String input) {
        int bracket = input.indexOf('[');
        if (bracket >= 0 && !input.endsWith("]")) {
            throw new IllegalArgumentException("Unclosed components in item string: " + input);
        }
        Material material = Material.matchMaterial(bracket < 0 ? input : input.substring(0, bracket), false);
        if (material == null || !material.isItem()) {
            throw new IllegalArgumentException("Unknown item: " + input);
        }
        return new ItemStack(material);
    }
}
