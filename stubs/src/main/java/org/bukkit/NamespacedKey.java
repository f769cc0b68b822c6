// Stand-in for the Bukkit API's org.bukkit.NamespacedKey (the server API is not on Maven Central).
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

/**
 * Bukkit's hashCode starts from 5 and computes 47 * (47 * 5 + namespace hash) + key hash, so
 * hashes here run 11045 below Bukkit's, though equal keys still hash alike.
 */
public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private static final Pattern VALID_NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !VALID_NAMESPACE.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (key == null || !VALID_KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
        if (namespace.length() + key.length() + 1 > 255) {
            throw new IllegalArgumentException("NamespacedKey must be less than 256 characters: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    // Like Bukkit, the plug-in form lower-cases both the plug-in name and the key before checking them.
    public NamespacedKey(Plugin plugin, String key) {
        this(lower(requireNonNull(plugin, "Plugin").getName()), lower(requireNonNull(key, "Key")));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    // "ns:key" or "key" (minecraft namespace); null when the text is not a valid key.
    public static NamespacedKey fromString(String string) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException("Input string must not be empty or null");
        }
        String[] parts = string.split(":", -1);
        if (parts.length > 2) {
            return null;
        }
        String key = parts[parts.length - 1];
        String namespace = parts.length == 2 && !parts[0].isEmpty() ? parts[0] : MINECRAFT;
        if (!VALID_KEY.matcher(key).matches() || !VALID_NAMESPACE.matcher(namespace).matches()) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return 47 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }

    private static <T> T requireNonNull(T value, String what) {
        if (value == null) {
            throw new IllegalArgumentException(what + " cannot be null");
        }
        return value;
    }

    private static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}
