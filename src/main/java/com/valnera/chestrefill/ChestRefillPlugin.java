/*
 * Starts the plugin: it loads the config, builds the refill and scan engines, and registers the
 * chestrefill command for both execution and tab completion. On shutdown it cancels any scans
 * still running.
 */
package com.valnera.chestrefill;

import com.valnera.chestrefill.command.ChestRefillCommand;
import com.valnera.chestrefill.config.ConfigManager;
import com.valnera.chestrefill.engine.RefillEngine;
import com.valnera.chestrefill.engine.ScanEngine;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class ChestRefillPlugin extends JavaPlugin {
    private ConfigManager configManager;
    private ScanEngine scanEngine;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        this.configManager = new ConfigManager(this);
        configManager.reload();

        RefillEngine refillEngine = new RefillEngine();
        // The method reference calls getConfig each time it is invoked, so the engine picks up a
        // config replaced by a later reload rather than a copy taken at enable time.
        this.scanEngine = new ScanEngine(this, refillEngine, configManager::getConfig);

        PluginCommand command = getCommand("chestrefill");
        // getCommand returns null when plugin.yml does not declare the command. The plugin then
        // disables itself, and scanEngine is already set, so onDisable still cancels scans.
        if (command == null) {
            getLogger().severe("Command 'chestrefill' is missing from plugin.yml. Disabling plugin.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        ChestRefillCommand chestRefillCommand = new ChestRefillCommand(this, configManager, scanEngine);
        command.setExecutor(chestRefillCommand);
        command.setTabCompleter(chestRefillCommand);

        getLogger().info("ChestRefill v" + getDescription().getVersion() + " enabled.");
    }

    @Override
    public void onDisable() {
        // scanEngine is still null if onEnable threw before assigning it.
        if (scanEngine != null) {
            scanEngine.cancelAll();
        }
    }
}
