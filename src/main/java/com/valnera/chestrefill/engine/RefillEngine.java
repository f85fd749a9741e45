/*
 * Fills one container inventory with randomly chosen loot stacks according to the plugin config.
 * refillContainer makes up to itemsPerContainer rolls. Each roll draws an entry by weight through
 * selectWeighted, retries a fixed number of times when the entry is rejected, and puts the
 * accepted stack in a random empty slot from pickRandomEmptySlot. Per-key totals and used keys
 * span all rolls of one call and enforce the per-item maximum and the duplicates rule. Unless the
 * container is cleared first, they start from its existing contents.
 */
package com.valnera.chestrefill.engine;

import com.valnera.chestrefill.model.ContainerType;
import com.valnera.chestrefill.model.LootEntry;
import com.valnera.chestrefill.model.PluginConfig;
import com.valnera.chestrefill.model.RefillSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class RefillEngine {
    /**
     * Number of weighted draws one roll may try before it counts as failed; a failed roll ends the
     * whole refill.
     */
    private static final int MAX_REROLL_ATTEMPTS_PER_ROLL = 30;

    /**
     * Returns true only if at least one stack was placed during this call. It returns false for a
     * zero or negative target, an empty loot list, a full uncleared container, or a first roll
     * that is rejected on every attempt.
     */
    public boolean refillContainer(Inventory inventory, ContainerType containerType, PluginConfig config, Random random) {
        RefillSettings refillSettings = config.refillSettings();
        int targetStacks = refillSettings.itemsPerContainer(containerType);
        if (targetStacks <= 0 || config.lootEntries().isEmpty()) {
            return false;
        }

        // Both structures cover the whole container rather than single stacks, so a key's maximum
        // limits the sum of all its stacks.
        Map<String, Integer> itemTotals = new HashMap<>();
        Set<String> usedItemKeys = new HashSet<>();

        if (refillSettings.clearBeforeRefill()) {
            inventory.clear();
        } else {
            // Without clearing, existing items count toward each key's maximum and block
            // duplicates of their key.
            collectExistingItems(inventory, itemTotals, usedItemKeys);
            if (countEmptySlots(inventory) == 0) {
                return false;
            }
        }

        int placedStacks = 0;
        for (int roll = 0; roll < targetStacks; roll++) {
            // Rolling stops when slots run out, so fewer than targetStacks may be placed.
            if (countEmptySlots(inventory) == 0) {
                break;
            }

            boolean placed = false;
            for (int attempt = 0; attempt < MAX_REROLL_ATTEMPTS_PER_ROLL; attempt++) {
                LootEntry candidate = selectWeighted(config.lootEntries(), random);
                // Null means no entry has a positive chancePercent; every attempt then misses and
                // the roll fails.
                if (candidate == null) {
                    continue;
                }

                String itemKey = candidate.itemKey();
                if (!refillSettings.allowDuplicates() && usedItemKeys.contains(itemKey)) {
                    continue;
                }

                int currentAmount = itemTotals.getOrDefault(itemKey, 0);
                // Remaining allowance for this key: a maxFor of 16 with 10 already present gives
                // 6, which is handed to createItemStack. Zero or less rejects the candidate.
                int remainingAmount = refillSettings.maxFor(itemKey) - currentAmount;
                if (remainingAmount <= 0) {
                    continue;
                }

                ItemStack stack = candidate.createItemStack(random, refillSettings.randomizeAmount(), remainingAmount);
                if (stack == null || stack.getAmount() <= 0) {
                    continue;
                }

                int slot = pickRandomEmptySlot(inventory, random);
                if (slot < 0) {
                    return placedStacks > 0;
                }

                inventory.setItem(slot, stack);
                // Recording the amount and key here lets later rolls see the updated total and
                // duplicate state.
                itemTotals.put(itemKey, currentAmount + stack.getAmount());
                usedItemKeys.add(itemKey);
                placedStacks++;
                placed = true;
                break;
            }

            // Stop rolling once a roll fails to place anything after all retries
            if (!placed) {
                break;
            }
        }

        return placedStacks > 0;
    }

    private void collectExistingItems(Inventory inventory, Map<String, Integer> totals, Set<String> usedItemKeys) {
        for (ItemStack existing : inventory.getContents()) {
            if (existing == null || existing.getType().isAir()) {
                continue;
            }

            String itemKey = existing.getType().getKey().toString();
            totals.merge(itemKey, existing.getAmount(), Integer::sum);
            usedItemKeys.add(itemKey);
        }
    }

    private int countEmptySlots(Inventory inventory) {
        int empty = 0;
        for (ItemStack item : inventory.getContents()) {
            if (item == null || item.getType().isAir()) {
                empty++;
            }
        }
        return empty;
    }

    private int pickRandomEmptySlot(Inventory inventory, Random random) {
        List<Integer> emptySlots = new ArrayList<>();
        ItemStack[] contents = inventory.getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item == null || item.getType().isAir()) {
                emptySlots.add(i);
            }
        }
        if (emptySlots.isEmpty()) {
            return -1;
        }
        return emptySlots.get(random.nextInt(emptySlots.size()));
    }

    /**
     * Picks among entries with a positive chancePercent, which are skipped both in the sum and in
     * the walk. Example: chances 30, 0 and 70 give a total of 100. A roll of 45 passes the first
     * entry's cumulative 30, skips the zero entry, and lands on the third at 100.
     */
    private LootEntry selectWeighted(List<LootEntry> entries, Random random) {
        double totalWeight = 0.0;
        for (LootEntry entry : entries) {
            if (entry.chancePercent() > 0.0) {
                totalWeight += entry.chancePercent();
            }
        }
        if (totalWeight <= 0.0) {
            return null;
        }

        double roll = random.nextDouble() * totalWeight;
        double cumulative = 0.0;
        for (LootEntry entry : entries) {
            if (entry.chancePercent() <= 0.0) {
                continue;
            }
            cumulative += entry.chancePercent();
            if (roll <= cumulative) {
                return entry;
            }
        }
        // Fallback for floating-point rounding at the upper end
        return entries.get(entries.size() - 1);
    }
}
