/*
 * Enables the plug-in with no config of its own, then checks that the bundled config.yml is copied
 * unchanged and the command registered, and that disabling mid-scan stops it without refilling or
 * a summary.
 */
package com.valnera.chestrefill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;

/**
 * Enabling and disabling the plug-in.
 */
class ChestRefillPluginTest extends StandInServerTest {

    @Test
    void enableWritesTheBundledConfigAndRegistersTheCommand() throws Exception {
        enable(null);

        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8),
                    Files.readString(pluginsFolder.resolve("ChestRefill/config.yml")));
        }
        assertNotNull(plugin.getCommand("chestrefill"));
        assertEquals(List.of(), warnings);
        // The bundled file yields five valid loot entries and no warnings.
        assertTrue(infos.contains("ChestRefill config loaded. Valid loot entries: 5"), infos::toString);
    }

    @Test
    void disablingStopsARunningScanWithoutASummary() throws Exception {
        enable("loot: [{item: bread, chancePercent: 100}]");
        Block chest = place(5, 64, 0, Material.CHEST);
        run(player, "chestrefill 5");
        tick(2);

        // Disabled after two ticks; the extra ticks would let a surviving task finish and report.
        server.getPluginManager().disablePlugin(plugin);
        tick(100);

        assertTrue(items(chest).isEmpty());
        assertFalse(String.join("\n", player.getMessages()).contains("Scanned"));
    }
}
