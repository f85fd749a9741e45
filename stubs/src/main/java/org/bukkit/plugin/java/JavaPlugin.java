package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Stand-in for the Bukkit API's Java plug-in: its server, description, logger, data folder and
 * config.yml.
 */
public abstract class JavaPlugin extends Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private ClassLoader classLoader;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /**
     * Creates the main class named in plugin.yml, as a server's plug-in loader does before
     * onEnable.
     */
    public static JavaPlugin create(Server server, PluginDescriptionFile description, ClassLoader loader, File dataFolder)
            throws ReflectiveOperationException {
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.description = description;
        plugin.classLoader = loader;
        plugin.dataFolder = dataFolder;
        plugin.logger = Logger.getLogger(description.getName());
        return plugin;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Null unless this plug-in's plugin.yml declares the command.
     */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /**
     * Copies config.yml out of the plug-in's jar, only when the data folder has none.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream input = classLoader.getResourceAsStream("config.yml")) {
            if (input == null) {
                throw new IllegalArgumentException("config.yml is not in the plug-in's jar");
            }
            Files.createDirectories(dataFolder.toPath());
            Files.copy(input, file.toPath());
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + file, ex);
        }
    }

    /**
     * Re-reads config.yml from the data folder; a file that can't be read leaves an empty
     * configuration.
     */
    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        try {
            config = FileConfiguration.load(file);
        } catch (IOException | YAMLException ex) {
            logger.log(Level.SEVERE, "Cannot load " + file, ex);
            config = new FileConfiguration(Map.of());
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
}
