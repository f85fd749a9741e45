/*
 * Handles /chestrefill. A single "reload" argument reloads the config for admins from any sender.
 * Otherwise a player with the use permission passes a range, which is parsed, checked against the
 * current config, clamped to the configured maximum and handed to ScanEngine. The scan reports
 * back through a callback that sends the player a summary. Tab completion offers reload to admins
 * plus a few preset ranges.
 */
package com.valnera.chestrefill.command;

import com.valnera.chestrefill.ChestRefillPlugin;
import com.valnera.chestrefill.config.ConfigManager;
import com.valnera.chestrefill.engine.ScanEngine;
import com.valnera.chestrefill.engine.ScanResult;
import com.valnera.chestrefill.model.PluginConfig;
import com.valnera.chestrefill.model.RefillSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class ChestRefillCommand implements CommandExecutor, TabCompleter {

    private static final String PERMISSION_USE = "chestrefill.use";
    private static final String PERMISSION_ADMIN = "chestrefill.admin";

    private final ChestRefillPlugin plugin;
    private final ConfigManager configManager;
    private final ScanEngine scanEngine;

    public ChestRefillCommand(ChestRefillPlugin plugin, ConfigManager configManager, ScanEngine scanEngine) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.scanEngine = scanEngine;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Reload is checked before the player check so the console can reload too.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            return handleReload(sender);
        }

        if (sender instanceof Player player) {
            if (!sender.hasPermission(PERMISSION_USE)) {
                sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                return true;
            }

            if (args.length != 1) {
                sender.sendMessage(ChatColor.YELLOW + "Usage: /" + label + " <range> or /" + label + " reload");
                return true;
            }

            // Returns null for text that is not a number and for values too large for an int. Zero
            // and negative numbers parse and are rejected by the next check.
            Integer parsedRange = parseRange(args[0]);
            if (parsedRange == null) {
                sender.sendMessage(ChatColor.RED + "Invalid range. It must be a whole number greater than 0.");
                sender.sendMessage(ChatColor.YELLOW + "Usage: /" + label + " <range>");
                return true;
            }
            if (parsedRange <= 0) {
                sender.sendMessage(ChatColor.RED + "Range must be greater than 0.");
                return true;
            }

            // One config snapshot is read here and used for every check below, so a reload in
            // between cannot mix old and new values.
            PluginConfig config = configManager.getConfig();
            if (config.lootEntries().isEmpty()) {
                sender.sendMessage(ChatColor.RED + "Loot pool is empty or invalid. Fix config.yml and run /" + label + " reload.");
                return true;
            }

            RefillSettings refillSettings = config.refillSettings();
            // The scan is refused only when both counts are zero; one positive count is enough to
            // start.
            if (refillSettings.chestItemsPerContainer() <= 0 && refillSettings.barrelItemsPerContainer() <= 0) {
                sender.sendMessage(ChatColor.RED + "Both itemsPerContainer values are 0. Nothing to refill.");
                return true;
            }

            int range = parsedRange;
            // ConfigManager keeps rangeMax at 1 or more. Example: a range of 500 with rangeMax 128
            // becomes 128, and the player is told.
            int rangeMax = config.scanSettings().rangeMax();
            if (range > rangeMax) {
                range = rangeMax;
                sender.sendMessage(ChatColor.YELLOW + "Range clamped to configured max: " + rangeMax + ".");
            }

            // Only one scan per player UUID is allowed. This check comes after validation, so bad
            // input gets its own message first.
            if (scanEngine.hasActiveScan(player.getUniqueId())) {
                sender.sendMessage(ChatColor.RED + "A chest refill scan is already running for you.");
                return true;
            }

            sender.sendMessage(ChatColor.GRAY + "Starting chest refill scan in "
                    + config.scanSettings().shape().name() + " mode (range " + range + ")...");

            // The callback captures the player, so the result message goes to whoever started the
            // scan.
            scanEngine.startScan(
                    player,
                    range,
                    result -> handleScanResult(player, result)
            );
            return true;
        }

        sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
        sender.sendMessage(ChatColor.YELLOW + "Usage: /" + label + " <range> or /" + label + " reload");
        return true;
    }

    /**
     * Requires the admin permission, matching the condition onTabComplete uses to offer "reload".
     */
    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission(PERMISSION_ADMIN)) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to reload this plugin.");
            return true;
        }

        if (!configManager.reload()) {
            sender.sendMessage(ChatColor.RED + "Failed to reload config. Check console for details.");
            return true;
        }

        sender.sendMessage(ChatColor.GREEN + "ChestRefill config reloaded.");
        return true;
    }

    /**
     * If the player has logged out before the scan ends, the result is dropped silently. A
     * cancelled scan shows only its status message, not the counts.
     */
    private void handleScanResult(Player player, ScanResult result) {
        if (!player.isOnline()) {
            return;
        }

        if (result.cancelled()) {
            player.sendMessage(ChatColor.RED + result.statusMessage());
            return;
        }

        String summary = ChatColor.GREEN + "Scanned "
                + result.scannedBlocks()
                + " blocks (approx), found "
                + result.containersFound()
                + " containers, refilled "
                + result.containersRefilled()
                + " containers in "
                + result.elapsedMillis()
                + "ms.";
        player.sendMessage(summary);

        // Separates "nothing found" from "found but nothing placed" so the player knows whether to
        // move or to fix the config.
        if (result.containersFound() == 0) {
            player.sendMessage(ChatColor.YELLOW + "No containers were found in range.");
        } else if (result.containersRefilled() == 0) {
            player.sendMessage(ChatColor.YELLOW + "Containers were found, but no items were placed. "
                    + "Check config caps/limits or empty-slot availability.");
        }
    }

    /**
     * Only whole numbers are accepted; "2.5" and "abc" both return null.
     */
    private Integer parseRange(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed.
        if (args.length != 1) {
            return Collections.emptyList();
        }

        // The token is lowercased so "REL" still matches reload. Example: a token of "1" yields
        // only "16", and an empty token yields reload (for admins) and all four ranges.
        String token = args[0].toLowerCase(Locale.ROOT);
        List<String> options = new ArrayList<>();
        if (sender.hasPermission(PERMISSION_ADMIN) && "reload".startsWith(token)) {
            options.add("reload");
        }

        for (String suggestion : List.of("8", "16", "32", "64")) {
            if (suggestion.startsWith(token)) {
                options.add(suggestion);
            }
        }
        return options;
    }
}
