// Stand-in for Simple-YAML's org.simpleyaml.configuration.file.YamlFile (not served here); snakeyaml does the YAML work.
package org.simpleyaml.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A YAML file read into nested maps; paths are keys joined with dots.
 */
public class YamlFile {
    private final File configFile;
    private Map<String, Object> root = new LinkedHashMap<>();

    public YamlFile(File file) {
        this.configFile = file;
    }

    @SuppressWarnings("unchecked")
    public void load() throws IOException {
        try (Reader reader = Files.newBufferedReader(configFile.toPath(), StandardCharsets.UTF_8)) {
            // A non-empty top level that is not a map leaves an empty root here, whereas
            // Simple-YAML throws InvalidConfigurationException for it; broken YAML, which
            // Simple-YAML also reports that way, is wrapped in IOException here.
            Object loaded = new Yaml().load(reader);
            root = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<>();
        } catch (YAMLException e) {
            throw new IOException("Invalid YAML in " + configFile + ": " + e.getMessage(), e);
        }
    }

    public void save() throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        try (Writer writer = Files.newBufferedWriter(configFile.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }

    /**
     * A section comes back as its raw nested Map, whereas Simple-YAML returns a
     * ConfigurationSection object for a section path.
     */
    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value != null) {
                    list.add(value.toString());
                }
            }
        }
        return list;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(root, "", deep, keys);
        return keys;
    }

    private static void collectKeys(Map<?, ?> node, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> entry : node.entrySet()) {
            String key = prefix + entry.getKey();
            keys.add(key);
            if (deep && entry.getValue() instanceof Map<?, ?> child) {
                collectKeys(child, key + ".", true, keys);
            }
        }
    }
}
