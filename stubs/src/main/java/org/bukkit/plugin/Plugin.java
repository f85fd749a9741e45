package org.bukkit.plugin;

/**
 * Stand-in for the Bukkit API's plug-in: what the server starts and stops.
 */
public abstract class Plugin {

    public abstract PluginDescriptionFile getDescription();

    public abstract void onEnable();

    public abstract void onDisable();
}
