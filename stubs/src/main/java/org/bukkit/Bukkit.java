package org.bukkit;

import org.bukkit.inventory.ItemFactory;

/**
 * Stand-in for the Bukkit API's static entry point: it reaches the server started last.
 */
public final class Bukkit {
    private static final ItemFactory ITEM_FACTORY = new ItemFactory();
    private static Server server;

    private Bukkit() {
    }

    static void setServer(Server current) {
        server = current;
    }

    public static Server getServer() {
        return server;
    }

    public static ItemFactory getItemFactory() {
        return ITEM_FACTORY;
    }
}
