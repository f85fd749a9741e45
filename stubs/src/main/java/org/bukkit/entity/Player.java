package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for a player: the UUID an offline-mode server gives the name, a location, an op flag,
 * and the messages received.
 */
public final class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final Location location;
    private final List<String> messages = new ArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean online = true;
    private boolean op;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * Gives or takes a permission from this player alone, over its default.
     */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    /**
     * A permission set for this player wins; else the default that a loaded plugin.yml gives it,
     * and an undeclared one is for ops only.
     */
    @Override
    public boolean hasPermission(String permission) {
        Boolean own = permissions.get(permission);
        if (own != null) {
            return own;
        }
        return switch (server.getPluginManager().getPermissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }
}
