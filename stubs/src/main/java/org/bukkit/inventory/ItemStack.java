package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stand-in for the Bukkit API's item stack: an item, an amount and its meta.
 */
public final class ItemStack {
    private final Material type;
    private int amount = 1;
    private ItemMeta itemMeta = new ItemMeta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * A copy: changes show on this stack only once set back with setItemMeta.
     */
    public ItemMeta getItemMeta() {
        return itemMeta.clone();
    }

    public void setItemMeta(ItemMeta itemMeta) {
        this.itemMeta = itemMeta.clone();
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.amount = amount;
        copy.itemMeta = itemMeta.clone();
        return copy;
    }
}
