/*
 * Holds one configured loot entry and turns it into an item stack for a refill. createItemStack
 * picks an amount range from the entry's own bounds or from the global randomize settings, draws a
 * random amount, caps it at the caller's remaining allowance, and then clones the base item. It
 * passes the clone to applyMeta, which adds the name, lore and enchantments.
 */
package com.valnera.chestrefill.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class LootEntry {
    private final String itemKey;
    private final ItemStack baseItem;
    /**
     * Returned by chancePercent but never read inside this class.
     */
    private final double chancePercent;
    /**
     * Either bound may be null. When both are null, the global randomize settings decide the
     * range.
     */
    private final Integer amountMin;
    private final Integer amountMax;
    private final String displayName;
    /**
     * Must not be null, because applyMeta calls isEmpty on lore and enchants without a null check.
     */
    private final List<String> lore;
    private final Map<Enchantment, Integer> enchants;

    public LootEntry(
            String itemKey,
            ItemStack baseItem,
            double chancePercent,
            Integer amountMin,
            Integer amountMax,
            String displayName,
            List<String> lore,
            Map<Enchantment, Integer> enchants
    ) {
        this.itemKey = itemKey;
        this.baseItem = baseItem;
        this.chancePercent = chancePercent;
        this.amountMin = amountMin;
        this.amountMax = amountMax;
        this.displayName = displayName;
        this.lore = lore;
        this.enchants = enchants;
    }

    public String itemKey() {
        return itemKey;
    }

    public double chancePercent() {
        return chancePercent;
    }

    /**
     * Returns null when remainingCap is zero or negative; otherwise the stack holds between 1 and
     * remainingCap items. globalAmountSettings is read only when both entry bounds are null.
     */
    public ItemStack createItemStack(Random random, RandomizeAmountSettings globalAmountSettings, int remainingCap) {
        if (remainingCap <= 0) {
            return null;
        }

        int minAmount;
        int maxAmount;

        // Example: with no entry bounds and global randomize enabled at 2..5, the range is 2..5.
        // With it disabled, the entry always yields exactly one item.
        if (amountMin == null && amountMax == null) {
            if (globalAmountSettings.enabled()) {
                minAmount = globalAmountSettings.min();
                maxAmount = globalAmountSettings.max();
            } else {
                minAmount = 1;
                maxAmount = 1;
            }
        } else {
            // Example: setting only amountMin 3 gives 3..3, and setting only amountMax 4 gives
            // 1..4.
            minAmount = amountMin != null ? amountMin : 1;
            maxAmount = amountMax != null ? amountMax : minAmount;
        }

        // The clamping keeps nextInt's bound at 1 or more: a minimum of 0 becomes 1, and a max
        // below the min, as in 5..2, collapses to 5..5.
        minAmount = Math.max(1, minAmount);
        maxAmount = Math.max(minAmount, maxAmount);

        // The draw is uniform and includes both ends: for 2..5, nextInt(4) yields 0..3, so the
        // amount is 2..5.
        int amount = minAmount + random.nextInt((maxAmount - minAmount) + 1);
        // Example: a draw of 5 with remainingCap 3 produces a stack of 3.
        amount = Math.min(amount, remainingCap);
        if (amount <= 0) {
            return null;
        }

        // Cloning leaves the shared base item unchanged across calls.
        ItemStack itemStack = baseItem.clone();
        itemStack.setAmount(amount);
        applyMeta(itemStack);
        return itemStack;
    }

    private void applyMeta(ItemStack itemStack) {
        // Returns early, without reading meta, when there is nothing to apply.
        if ((displayName == null || displayName.isBlank()) && lore.isEmpty() && enchants.isEmpty()) {
            return;
        }

        ItemMeta itemMeta = itemStack.getItemMeta();
        // getItemMeta can return null for item types without meta, such as air; the stack then
        // keeps its amount but gets no customisation.
        if (itemMeta == null) {
            return;
        }

        if (displayName != null && !displayName.isBlank()) {
            itemMeta.setDisplayName(colorize(displayName));
        }

        if (!lore.isEmpty()) {
            List<String> coloredLore = new ArrayList<>(lore.size());
            for (String loreLine : lore) {
                coloredLore.add(colorize(loreLine));
            }
            itemMeta.setLore(coloredLore);
        }

        for (Map.Entry<Enchantment, Integer> enchantEntry : enchants.entrySet()) {
            // The true flag ignores level restrictions, so configured levels above the
            // enchantment's normal maximum are kept.
            itemMeta.addEnchant(enchantEntry.getKey(), enchantEntry.getValue(), true);
        }

        // getItemMeta returns a copy, so the edits take effect only once the meta is set back on
        // the stack.
        itemStack.setItemMeta(itemMeta);
    }

    /**
     * Translates '&' colour codes into the section-sign form that Minecraft renders.
     */
    private String colorize(String input) {
        return ChatColor.translateAlternateColorCodes('&', input);
    }
}
