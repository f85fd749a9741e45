/*
 * Turns config.yml into an immutable PluginConfig snapshot. reload() re-reads the file, then
 * builds scan settings, refill settings and the loot pool. Out-of-range values are replaced with
 * defaults and bad entries are skipped, each with a logged warning. The config field is replaced
 * only after all three parts are built. Until the first reload, getConfig returns built-in
 * defaults with an empty loot pool. Item names in loot entries, in lootMap and in per-item cap
 * overrides all go through resolveItem, so they share one lowercase namespaced key format.
 */
package com.valnera.chestrefill.config;

import com.valnera.chestrefill.ChestRefillPlugin;
import com.valnera.chestrefill.model.LootEntry;
import com.valnera.chestrefill.model.PluginConfig;
import com.valnera.chestrefill.model.RandomizeAmountSettings;
import com.valnera.chestrefill.model.RefillSettings;
import com.valnera.chestrefill.model.ScanSettings;
import com.valnera.chestrefill.model.ScanShape;
import com.valnera.chestrefill.model.SeedMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public final class ConfigManager {

    private final ChestRefillPlugin plugin;
    /**
     * Never null: the constructor sets defaults before any reload.
     */
    private PluginConfig config;

    public ConfigManager(ChestRefillPlugin plugin) {
        this.plugin = plugin;
        this.config = createDefaultConfig();
    }

    public PluginConfig getConfig() {
        return config;
    }

    public boolean reload() {
        // reloadConfig re-reads the file from disk, so the getConfig that follows returns the
        // fresh contents.
        plugin.reloadConfig();
        FileConfiguration fileConfig = plugin.getConfig();
        Logger logger = plugin.getLogger();

        ScanSettings scanSettings = loadScanSettings(fileConfig, logger);
        RefillSettings refillSettings = loadRefillSettings(fileConfig, logger);
        List<LootEntry> lootEntries = loadLootEntries(fileConfig, logger);

        // The loot list is wrapped in an unmodifiable view so consumers of the config cannot
        // change the pool.
        this.config = new PluginConfig(scanSettings, refillSettings, Collections.unmodifiableList(lootEntries));

        logger.info("ChestRefill config loaded. Valid loot entries: " + lootEntries.size());
        if (lootEntries.isEmpty()) {
            logger.warning("Loot pool is empty after validation. /chestrefill will not place items until config is fixed.");
        }
        return true;
    }

    private ScanSettings loadScanSettings(FileConfiguration fileConfig, Logger logger) {
        String shapeRaw = fileConfig.getString("settings.scan.shape", ScanShape.SPHERE.name());
        ScanShape shape = ScanShape.fromString(shapeRaw, ScanShape.SPHERE);
        // A warning is logged whenever the parsed shape's name differs from the raw text, ignoring
        // case. An unrecognised value therefore falls back to SPHERE and is reported. A null raw
        // value is compared with "" and always warns.
        if (!shape.name().equalsIgnoreCase(shapeRaw == null ? "" : shapeRaw)) {
            logger.warning("Invalid settings.scan.shape='" + shapeRaw + "'. Using SPHERE.");
        }

        int rangeMax = fileConfig.getInt("settings.scan.rangeMax", 128);
        // A value of 0 or below falls back to 128, not to 1.
        if (rangeMax < 1) {
            logger.warning("settings.scan.rangeMax must be >= 1. Using 128.");
            rangeMax = 128;
        }

        boolean includeChests = fileConfig.getBoolean("settings.scan.includeChests", true);
        boolean includeBarrels = fileConfig.getBoolean("settings.scan.includeBarrels", true);
        boolean includeTrappedChests = fileConfig.getBoolean("settings.scan.includeTrappedChests", true);

        return new ScanSettings(shape, rangeMax, includeChests, includeBarrels, includeTrappedChests);
    }

    private RefillSettings loadRefillSettings(FileConfiguration fileConfig, Logger logger) {
        boolean clearBeforeRefill = fileConfig.getBoolean("settings.refill.clearBeforeRefill", true);

        int chestItemsPerContainer = fileConfig.getInt("settings.refill.itemsPerContainer.chest", 5);
        // Negative counts become 0. Zero is kept and means that container type gets nothing, while
        // the command refuses to run only when both are zero.
        if (chestItemsPerContainer < 0) {
            logger.warning("settings.refill.itemsPerContainer.chest cannot be negative. Using 0.");
            chestItemsPerContainer = 0;
        }

        int barrelItemsPerContainer = fileConfig.getInt("settings.refill.itemsPerContainer.barrel", 4);
        if (barrelItemsPerContainer < 0) {
            logger.warning("settings.refill.itemsPerContainer.barrel cannot be negative. Using 0.");
            barrelItemsPerContainer = 0;
        }

        int defaultMaxPerItem = fileConfig.getInt("settings.refill.maxPerItemPerContainer.default", 16);
        // The per-item cap never drops below 1.
        if (defaultMaxPerItem < 1) {
            logger.warning("settings.refill.maxPerItemPerContainer.default must be >= 1. Using 1.");
            defaultMaxPerItem = 1;
        }

        Map<String, Integer> maxPerItemOverrides = new HashMap<>();
        ConfigurationSection overridesSection =
                fileConfig.getConfigurationSection("settings.refill.maxPerItemPerContainer.overrides");
        if (overridesSection != null) {
            for (String key : overridesSection.getKeys(false)) {
                String node = "settings.refill.maxPerItemPerContainer.overrides." + key;
                // Override keys are resolved like loot items, so "DIAMOND" and "minecraft:diamond"
                // both become "minecraft:diamond" and match the loot entries' itemKey. When two
                // keys resolve to the same item, the later put overwrites the earlier one.
                String itemKey = parseItemKey(key, node, logger);
                if (itemKey == null) {
                    continue;
                }

                // The -1 default also catches values that are not numbers, so those overrides are
                // skipped rather than given a cap.
                int cap = overridesSection.getInt(key, -1);
                if (cap < 1) {
                    logger.warning("Invalid cap for override '" + key + "'. Value must be >= 1. Skipping override.");
                    continue;
                }

                maxPerItemOverrides.put(itemKey, cap);
            }
        }

        boolean allowDuplicates = fileConfig.getBoolean("settings.refill.allowDuplicates", true);

        boolean randomizeEnabled = fileConfig.getBoolean("settings.refill.randomizeAmount.enabled", true);
        int randomizeMin = fileConfig.getInt("settings.refill.randomizeAmount.min", 1);
        int randomizeMax = fileConfig.getInt("settings.refill.randomizeAmount.max", 3);
        // min is floored first and max is then raised to it. Example: min 0, max 0 becomes 1..1;
        // min 5, max 2 becomes 5..5.
        if (randomizeMin < 1) {
            logger.warning("settings.refill.randomizeAmount.min must be >= 1. Using 1.");
            randomizeMin = 1;
        }
        if (randomizeMax < randomizeMin) {
            logger.warning("settings.refill.randomizeAmount.max is less than min. Using min value.");
            randomizeMax = randomizeMin;
        }

        String seedModeRaw = fileConfig.getString("settings.refill.seedMode", SeedMode.RANDOM.name());
        SeedMode seedMode = SeedMode.fromString(seedModeRaw, SeedMode.RANDOM);
        // Same fallback and warning rule as the scan shape, with RANDOM as the default.
        if (!seedMode.name().equalsIgnoreCase(seedModeRaw == null ? "" : seedModeRaw)) {
            logger.warning("Invalid settings.refill.seedMode='" + seedModeRaw + "'. Using RANDOM.");
        }

        RandomizeAmountSettings randomizeAmountSettings =
                new RandomizeAmountSettings(randomizeEnabled, randomizeMin, randomizeMax);

        return new RefillSettings(
                clearBeforeRefill,
                chestItemsPerContainer,
                barrelItemsPerContainer,
                defaultMaxPerItem,
                Collections.unmodifiableMap(maxPerItemOverrides),
                allowDuplicates,
                randomizeAmountSettings,
                seedMode
        );
    }

    private List<LootEntry> loadLootEntries(FileConfiguration fileConfig, Logger logger) {
        List<LootEntry> lootEntries = new ArrayList<>();

        List<Map<?, ?>> lootList = fileConfig.getMapList("loot");
        for (int i = 0; i < lootList.size(); i++) {
            Map<?, ?> rawEntry = lootList.get(i);
            String node = "loot[" + i + "]";

            // When both are set and non-blank, "item" wins over "material".
            String itemRaw = firstNonBlank(asString(rawEntry.get("item")), asString(rawEntry.get("material")));
            if (itemRaw == null || itemRaw.isBlank()) {
                logger.warning(node + " requires 'item' or 'material'. Skipping entry.");
                continue;
            }

            ResolvedItem resolvedItem = resolveItem(itemRaw, node + ".item", logger);
            if (resolvedItem == null) {
                continue;
            }

            // Accepts numbers or numeric strings. Both 0 and 100 are inclusive bounds.
            Double chancePercent = asDouble(rawEntry.get("chancePercent"));
            if (chancePercent == null) {
                logger.warning(node + ".chancePercent is missing or not numeric. Skipping entry.");
                continue;
            }
            if (chancePercent < 0.0 || chancePercent > 100.0) {
                logger.warning(node + ".chancePercent must be between 0 and 100. Skipping entry.");
                continue;
            }

            // Both amounts are optional and stay null in the LootEntry when absent. A non-numeric
            // amount also becomes null, so it counts as absent rather than rejecting the entry.
            Integer amountMin = asInteger(rawEntry.get("amountMin"));
            Integer amountMax = asInteger(rawEntry.get("amountMax"));
            if (!validateAmounts(amountMin, amountMax, node, logger)) {
                continue;
            }

            String displayName = asString(rawEntry.get("name"));
            List<String> lore = asStringList(rawEntry.get("lore"));
            // Bad enchantments are dropped one by one; the entry itself is still kept.
            Map<Enchantment, Integer> enchants = parseEnchantMap(rawEntry.get("enchants"), node + ".enchants", logger);

            lootEntries.add(new LootEntry(
                    resolvedItem.itemKey(),
                    resolvedItem.baseItem(),
                    chancePercent,
                    amountMin,
                    amountMax,
                    displayName,
                    lore,
                    enchants
            ));
        }

        // Short form: each key is an item spec and each value is its chance. Amounts, name, lore
        // and enchants are left empty. These entries are appended after those from "loot", so the
        // same item may appear in the pool twice.
        ConfigurationSection lootMap = fileConfig.getConfigurationSection("lootMap");
        if (lootMap != null) {
            for (String itemSpec : lootMap.getKeys(false)) {
                String node = "lootMap." + itemSpec;

                ResolvedItem resolvedItem = resolveItem(itemSpec, node, logger);
                if (resolvedItem == null) {
                    continue;
                }

                // The -1 default puts missing or non-numeric values outside 0..100, so they are
                // skipped.
                double chancePercent = lootMap.getDouble(itemSpec, -1.0D);
                if (chancePercent < 0.0 || chancePercent > 100.0) {
                    logger.warning(node + " must be between 0 and 100. Skipping entry.");
                    continue;
                }

                lootEntries.add(new LootEntry(
                        resolvedItem.itemKey(),
                        resolvedItem.baseItem(),
                        chancePercent,
                        null,
                        null,
                        null,
                        List.of(),
                        Map.of()
                ));
            }
        }

        return lootEntries;
    }

    /**
     * Each bound is checked on its own, and the two are compared only when both exist. Example:
     * min 3 with max 2 is rejected, while min 3 with no max passes.
     */
    private boolean validateAmounts(Integer amountMin, Integer amountMax, String node, Logger logger) {
        if (amountMin != null && amountMin < 1) {
            logger.warning(node + ".amountMin must be >= 1. Skipping entry.");
            return false;
        }
        if (amountMax != null && amountMax < 1) {
            logger.warning(node + ".amountMax must be >= 1. Skipping entry.");
            return false;
        }
        if (amountMin != null && amountMax != null && amountMin > amountMax) {
            logger.warning(node + ".amountMin cannot be greater than amountMax. Skipping entry.");
            return false;
        }
        return true;
    }

    /**
     * Nested maps arrive either as a ConfigurationSection or as a plain Map depending on how they
     * were read, so both are turned into a string-keyed map first.
     */
    private Map<Enchantment, Integer> parseEnchantMap(Object rawEnchants, String node, Logger logger) {
        if (rawEnchants == null) {
            return Map.of();
        }

        Map<String, Object> enchantMap = new HashMap<>();
        if (rawEnchants instanceof ConfigurationSection section) {
            for (String key : section.getKeys(false)) {
                enchantMap.put(key, section.get(key));
            }
        } else if (rawEnchants instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                enchantMap.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            logger.warning(node + " must be a map. Ignoring enchants for this entry.");
            return Map.of();
        }

        if (enchantMap.isEmpty()) {
            return Map.of();
        }

        Map<Enchantment, Integer> parsed = new HashMap<>();
        for (Map.Entry<String, Object> entry : enchantMap.entrySet()) {
            String enchantName = entry.getKey();
            Integer level = asInteger(entry.getValue());
            if (level == null || level < 1) {
                logger.warning(node + "." + enchantName + " must be an integer >= 1. Skipping enchant.");
                continue;
            }

            Enchantment enchantment = resolveEnchantment(enchantName);
            if (enchantment == null) {
                logger.warning(node + "." + enchantName + " is not a valid enchantment. Skipping enchant.");
                continue;
            }

            // If two names resolve to the same enchantment, the one processed last wins, and
            // HashMap iteration order is unspecified.
            parsed.put(enchantment, level);
        }

        return parsed.isEmpty() ? Map.of() : Collections.unmodifiableMap(parsed);
    }

    /**
     * Bukkit field names such as DAMAGE_ALL are tried first, then namespaced keys such as
     * minecraft:sharpness. A bare name without a colon gets the minecraft namespace when
     * fromString yields nothing.
     */
    private Enchantment resolveEnchantment(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }

        String normalized = name.trim();
        Enchantment byName = Enchantment.getByName(normalized.toUpperCase(Locale.ROOT));
        if (byName != null) {
            return byName;
        }

        NamespacedKey key = NamespacedKey.fromString(normalized.toLowerCase(Locale.ROOT));
        if (key == null && !normalized.contains(":")) {
            key = NamespacedKey.minecraft(normalized.toLowerCase(Locale.ROOT));
        }
        if (key == null) {
            return null;
        }

        return Enchantment.getByKey(key);
    }

    /**
     * Plain material names are tried first. Anything else goes to the server's item factory, which
     * can parse full item strings with extra data. That result is forced to an amount of 1, and
     * the factory's IllegalArgumentException is turned into a skipped entry.
     */
    private ResolvedItem resolveItem(String rawItem, String node, Logger logger) {
        if (rawItem == null || rawItem.isBlank()) {
            logger.warning(node + " is empty. Skipping entry.");
            return null;
        }

        String input = rawItem.trim();
        Material material = parseMaterial(input);
        if (material != null) {
            // Materials that are not obtainable as items, and air, cannot be placed in a
            // container.
            if (!material.isItem() || material.isAir()) {
                logger.warning(node + " item '" + input + "' is not a valid item. Skipping entry.");
                return null;
            }

            // The key comes from the material alone, e.g. "minecraft:diamond". Two specs differing
            // only in item data therefore share a key and the same cap override.
            String itemKey = material.getKey().toString().toLowerCase(Locale.ROOT);
            return new ResolvedItem(itemKey, new ItemStack(material));
        }

        try {
            ItemStack parsedStack = Bukkit.getItemFactory().createItemStack(input);
            if (parsedStack == null || parsedStack.getType().isAir()) {
                logger.warning(node + " item '" + input + "' could not be parsed into a valid item. Skipping entry.");
                return null;
            }

            parsedStack.setAmount(1);
            String itemKey = parsedStack.getType().getKey().toString().toLowerCase(Locale.ROOT);
            return new ResolvedItem(itemKey, parsedStack);
        } catch (IllegalArgumentException ex) {
            logger.warning(node + " item '" + input + "' is invalid on this server. Skipping entry.");
            return null;
        }
    }

    private String parseItemKey(String rawItem, String node, Logger logger) {
        // Used by the overrides section, so unresolvable override keys log the same warnings as
        // loot items.
        ResolvedItem resolvedItem = resolveItem(rawItem, node, logger);
        if (resolvedItem == null) {
            return null;
        }
        return resolvedItem.itemKey();
    }

    private Material parseMaterial(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        String normalized = raw.trim();
        // Passing false excludes legacy material names.
        Material material = Material.matchMaterial(normalized, false);
        if (material != null) {
            return material;
        }

        return Material.matchMaterial(normalized.toUpperCase(Locale.ROOT), false);
    }

    private String asString(Object value) {
        if (value == null) {
            return null;
        }
        return String.valueOf(value);
    }

    private Double asDouble(Object value) {
        if (value == null) {
            return null;
        }
        // Numbers convert directly, and strings such as "12.5" are parsed. Anything else yields
        // null, which callers treat as missing.
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private Integer asInteger(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number number) {
            // Number.intValue truncates, so 2.9 becomes 2. The string "2.5" fails parseInt and
            // yields null.
            return number.intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private List<String> asStringList(Object value) {
        // Anything that is not a list yields an empty lore; null elements are dropped.
        if (value instanceof List<?> list) {
            List<String> output = new ArrayList<>(list.size());
            for (Object element : list) {
                if (element != null) {
                    output.add(String.valueOf(element));
                }
            }
            return output;
        }
        return List.of();
    }

    private String firstNonBlank(String first, String second) {
        if (first != null && !first.isBlank()) {
            return first;
        }
        if (second != null && !second.isBlank()) {
            return second;
        }
        return null;
    }

    /**
     * These values match the fallbacks used by the load methods. The empty loot pool makes the
     * command refuse to run until a reload succeeds.
     */
    private PluginConfig createDefaultConfig() {
        ScanSettings scanSettings = new ScanSettings(ScanShape.SPHERE, 128, true, true, true);
        RandomizeAmountSettings randomizeAmountSettings = new RandomizeAmountSettings(true, 1, 3);
        RefillSettings refillSettings = new RefillSettings(
                true,
                5,
                4,
                16,
                Map.of(),
                true,
                randomizeAmountSettings,
                SeedMode.RANDOM
        );
        return new PluginConfig(scanSettings, refillSettings, List.of());
    }

    /**
     * Pairs the lowercase namespaced key used for matching with a one-item stack used as the
     * template for placed items.
     */
    private record ResolvedItem(String itemKey, ItemStack baseItem) { }
}
