package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server's plug-in manager: loads and enables plug-ins, disables them, and keeps
 * their permissions' defaults.
 */
public final class PluginManager {
    private final Server server;
    private final List<Plugin> enabledPlugins = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * As a server does at start: reads plugin.yml from the loader, creates the main class with the
     * data folder pluginsFolder/name, registers its commands and permissions, then enables it.
     */
    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream input = loader.getResourceAsStream("plugin.yml")) {
            if (input == null) {
                throw new IOException("No plugin.yml on the plug-in's class path");
            }
            description = new PluginDescriptionFile(input);
        }
        JavaPlugin plugin = JavaPlugin.create(server, description, loader, new File(pluginsFolder, description.getName()));
        for (String command : description.getCommands()) {
            server.registerCommand(new PluginCommand(command, plugin));
        }
        permissionDefaults.putAll(description.getPermissionDefaults());
        enabledPlugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugin(Plugin plugin) {
        if (enabledPlugins.remove(plugin)) {
            plugin.onDisable();
        }
    }

    public void disablePlugins() {
        for (Plugin plugin : List.copyOf(enabledPlugins)) {
            disablePlugin(plugin);
        }
    }

    public String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }
}
