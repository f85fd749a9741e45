package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stand-in for a Minecraft server's console: loads one plug-in jar, lets one player join, ticks
 * 20 times a second and carries out the lines typed on standard input between ticks.
 */
public final class Console {
    private static final long TICK_NANOS = 50_000_000L;

    private final Server server = new Server();
    private final Player player = server.addPlayer("Steve");
    private int playerMessagesPrinted;
    private int consoleMessagesPrinted;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        if (args.length != 1) {
            System.err.println("Usage: java -jar bukkit-standin.jar <plugin.jar>");
            System.exit(2);
        }
        new Console().run(new File(args[0]));
    }

    private void run(File pluginJar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginJar.toURI().toURL()}, Console.class.getClassLoader());
        server.getPluginManager().loadPlugin(loader, new File("plugins"));
        System.out.println(player.getName() + " joined the game at 0 64 0 (" + player.getUniqueId() + ").");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> readLines(lines), "console-reader");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (true) {
            nextTick += TICK_NANOS;
            // Lines are carried out as they arrive until the next tick is due, as on a real server.
            for (String line = lines.poll(Math.max(0L, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
                    line != null;
                    line = lines.poll(Math.max(0L, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS)) {
                if (!handle(line)) {
                    server.getPluginManager().disablePlugins();
                    printMessages();
                    return;
                }
                printMessages();
            }
            server.tick();
            printMessages();
        }
    }

    /**
     * The end of input stops the server, as typing stop does.
     */
    private static void readLines(BlockingQueue<String> lines) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                lines.add(line);
            }
        } catch (IOException ex) {
            System.err.println("Console input failed: " + ex.getMessage());
        }
        lines.add("stop");
    }

    /**
     * Returns false for stop. A leading slash means the player typed the line; a trailing tab asks
     * for completions instead of running it.
     */
    private boolean handle(String line) {
        boolean byPlayer = line.startsWith("/");
        String text = byPlayer ? line.substring(1) : line;
        if (text.endsWith("\t")) {
            String partial = text.substring(0, text.length() - 1);
            List<String> completions = server.tabComplete(byPlayer ? player : server.getConsoleSender(), partial);
            System.out.println("Completions: " + String.join(", ", completions));
            return true;
        }
        String command = text.strip();
        if (byPlayer) {
            server.dispatchCommand(player, command);
            return true;
        }
        String[] words = command.split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    return false;
                }
                case "setblock" -> setBlock(words);
                case "data" -> dataGetBlock(words);
                case "op", "deop" -> setOp(words);
                default -> server.dispatchCommand(server.getConsoleSender(), command);
            }
        } catch (NumberFormatException ex) {
            System.out.println("Coordinates must be whole numbers.");
        }
        return true;
    }

    private void setBlock(String[] words) {
        Material type = words.length == 5 ? Material.matchMaterial(words[4], false) : null;
        if (type == null) {
            System.out.println("Usage: setblock <x> <y> <z> <chest|trapped_chest|barrel|air>");
            return;
        }
        blockAt(words, 1).setType(type);
        System.out.println("Changed the block at " + words[1] + ", " + words[2] + ", " + words[3]);
    }

    private void dataGetBlock(String[] words) {
        if (words.length != 6 || !words[1].equals("get") || !words[2].equals("block")) {
            System.out.println("Usage: data get block <x> <y> <z>");
            return;
        }
        Block block = blockAt(words, 3);
        if (!(block.getState() instanceof Container container)) {
            // A vanilla server answers a block without a block entity with "The target block is
            // not a block entity", and prints NBT rather than this slot list for one that has it.
            System.out.println("The block at " + words[3] + ", " + words[4] + ", " + words[5] + " is not a container");
            return;
        }
        // A half of a double chest shows its own slots, as a real server does.
        ItemStack[] contents = container instanceof Chest chest
                ? chest.getBlockInventory().getContents() : container.getInventory().getContents();
        System.out.println(block.getType().getKey() + " at " + words[3] + ", " + words[4] + ", " + words[5] + ":");
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            System.out.println("  slot " + slot + ": " + item.getType().getKey() + " x" + item.getAmount()
                    + (meta.getDisplayName() == null ? "" : " name=" + plain(meta.getDisplayName()))
                    + (meta.getLore().isEmpty() ? "" : " lore=" + plain(meta.getLore().toString()))
                    + (meta.getEnchants().isEmpty() ? "" : " enchants=" + meta.getEnchants()));
        }
    }

    private void setOp(String[] words) {
        Player target = words.length == 2 ? server.getPlayer(words[1]) : null;
        if (target == null) {
            System.out.println("No such player online.");
            return;
        }
        target.setOp(words[0].equals("op"));
        System.out.println("Made " + target.getName()
                + (target.isOp() ? " a server operator" : " no longer a server operator"));
    }

    private Block blockAt(String[] words, int first) {
        // Vanilla setblock and data also take relative ~ coordinates; here each must parse as a
        // whole number, or the NumberFormatException goes up to handle.
        return server.getWorld().getBlockAt(Integer.parseInt(words[first]),
                Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
    }

    private void printMessages() {
        List<String> toPlayer = player.getMessages();
        while (playerMessagesPrinted < toPlayer.size()) {
            // A real console does not echo what a player is sent; here each such message is
            // printed with a [to name] prefix.
            System.out.println("[to " + player.getName() + "] " + plain(toPlayer.get(playerMessagesPrinted++)));
        }
        List<String> toConsole = server.getConsoleSender().getMessages();
        while (consoleMessagesPrinted < toConsole.size()) {
            System.out.println(plain(toConsole.get(consoleMessagesPrinted++)));
        }
    }

    /**
     * Drops colour codes, which a plain terminal would print as they are.
     */
    private static String plain(String text) {
        return text.replaceAll("\u00A7.", "");
    }
}
