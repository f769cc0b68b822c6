// Stand-in for the Bukkit API's org.bukkit.plugin.PluginDescriptionFile (the server API is not on Maven Central).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The plug-in's plugin.yml: name, version, main class, dependencies and commands.
 */
public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object loaded = new Yaml().load(stream);
        if (!(loaded instanceof Map)) {
            throw new InvalidDescriptionException("plugin.yml is not a map");
        }
        map = (Map<String, Object>) loaded;
        // Only the presence of these keys is checked here; Bukkit also rejects a name with
        // characters outside letters, digits, space, dot, underscore and dash.
        for (String key : new String[]{"name", "version", "main"}) {
            if (map.get(key) == null) {
                throw new InvalidDescriptionException(key + " is not defined");
            }
        }
    }

    public String getName() {
        return map.get("name").toString();
    }

    public String getVersion() {
        return map.get("version").toString();
    }

    public String getMain() {
        return map.get("main").toString();
    }

    public String getFullName() {
        return getName() + " v" + getVersion();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object value = map.get("commands");
        return value instanceof Map ? (Map<String, Map<String, Object>>) value : new LinkedHashMap<>();
    }
}
