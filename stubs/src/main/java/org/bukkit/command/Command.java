package org.bukkit.command;

/**
 * Stand-in for the Bukkit API's command: a name that senders type.
 */
public class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
