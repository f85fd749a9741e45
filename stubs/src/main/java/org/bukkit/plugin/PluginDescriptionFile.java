package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API's plugin.yml reader: name, version, main class, commands and the
 * permissions' defaults.
 */
public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream input) {
        this.yaml = new Yaml().load(input);
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public Set<String> getCommands() {
        return yaml.get("commands") instanceof Map<?, ?> commands ? asKeys(commands) : Set.of();
    }

    /**
     * Each declared permission's default as written (true, false, op, not op); op where none is
     * written.
     */
    public Map<String, String> getPermissionDefaults() {
        Map<String, String> defaults = new HashMap<>();
        if (yaml.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((name, node) -> defaults.put(String.valueOf(name),
                    node instanceof Map<?, ?> map && map.get("default") != null
                            ? String.valueOf(map.get("default")) : "op"));
        }
        return defaults;
    }

    private static Set<String> asKeys(Map<?, ?> map) {
        return Set.copyOf(map.keySet().stream().map(String::valueOf).toList());
    }
}
