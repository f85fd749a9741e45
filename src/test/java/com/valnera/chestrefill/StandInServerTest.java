package com.valnera.chestrefill;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in as the stand-in server loads it from the test class path, with one player at
 * (0, 64, 0), and collects what the plug-in logs.
 */
abstract class StandInServerTest {
    /**
     * Logger.getLogger returns one shared instance per name, so this handler sees every record
     * logged under ChestRefill, across tests too.
     */
    private static final Logger PLUGIN_LOGGER = Logger.getLogger("ChestRefill");

    @TempDir
    Path pluginsFolder;

    /**
     * Its constructor makes it the server Bukkit.getServer returns, and it must precede player,
     * whose initializer uses it.
     */
    final Server server = new Server();
    final Player player = server.addPlayer("Alex");
    final ConsoleCommandSender console = server.getConsoleSender();
    final List<String> warnings = new ArrayList<>();
    final List<String> infos = new ArrayList<>();
    JavaPlugin plugin;

    /**
     * WARNING and SEVERE records go to warnings, the rest to infos; getMessage is the unformatted
     * text.
     */
    private final Handler logCollector = new Handler() {
        @Override
        public void publish(LogRecord record) {
            (record.getLevel().intValue() >= Level.WARNING.intValue() ? warnings : infos).add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /**
     * Writes configYaml as the plug-in's config.yml first, unless it is null, then enables it.
     */
    void enable(String configYaml) throws Exception {
        if (configYaml != null) {
            writeConfig(configYaml);
        }
        // Added before loading, so messages logged while the plug-in enables are caught.
        PLUGIN_LOGGER.addHandler(logCollector);
        plugin = server.getPluginManager().loadPlugin(getClass().getClassLoader(), pluginsFolder.toFile());
    }

    @AfterEach
    void removeLogCollector() {
        // The logger is static, so without this the next test's records would also reach this
        // test's lists.
        PLUGIN_LOGGER.removeHandler(logCollector);
    }

    void writeConfig(String yaml) throws Exception {
        Path config = pluginsFolder.resolve("ChestRefill/config.yml");
        // The ChestRefill folder does not exist before the first enable.
        Files.createDirectories(config.getParent());
        Files.writeString(config, yaml);
    }

    /**
     * Sends the command line from sender without ticking; returns the messages it got.
     */
    String run(CommandSender sender, String commandLine) {
        // Any sender other than the player is read as the console.
        List<String> messages = sender == player ? player.getMessages() : console.getMessages();
        int before = messages.size();
        server.dispatchCommand(sender, commandLine);
        return String.join("\n", messages.subList(before, messages.size()));
    }

    /**
     * The player's /chestrefill range, ticked until the summary arrives; returns the player's
     * messages.
     */
    String scan(int range) {
        int before = player.getMessages().size();
        server.dispatchCommand(player, "chestrefill " + range);
        // Stops at the first Scanned text or after 10,000 ticks, so a scan that never reports
        // cannot hang; the summary is then missing and assertions fail.
        for (int tick = 0; tick < 10_000 && !playerMessagesSince(before).contains("Scanned "); tick++) {
            server.tick();
        }
        return playerMessagesSince(before);
    }

    String playerMessagesSince(int before) {
        return String.join("\n", player.getMessages().subList(before, player.getMessages().size()));
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    Block place(int x, int y, int z, Material type) {
        Block block = server.getWorld().getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    /**
     * The block's own slots; for half a double chest, only that half's.
     */
    ItemStack[] slots(Block block) {
        // A block without a container gives a plain BlockState, so the cast fails there.
        Container container = (Container) block.getState();
        return container instanceof Chest chest
                ? chest.getBlockInventory().getContents() : container.getInventory().getContents();
    }

    List<ItemStack> items(Block block) {
        return Arrays.stream(slots(block)).filter(Objects::nonNull).toList();
    }

    int total(Block block, Material type) {
        // Sums amounts over all stacks, so a cap spread across slots shows as one number.
        return items(block).stream().filter(item -> item.getType() == type).mapToInt(ItemStack::getAmount).sum();
    }
}
