// Stand-in server's own org.bukkit.persistence.PersistentDataContainer, used by item metas and entities.
package standin.item;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandInPersistentDataContainer implements PersistentDataContainer {
    // Values are kept in their complex form; all supported types are immutable.
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public StandInPersistentDataContainer() {
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        check(key, type);
        if (value == null) {
            throw new IllegalArgumentException("The provided value cannot be null");
        }
        if (!type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The value " + value + " is not a " + type.getComplexType().getSimpleName());
        }
        // Stored as given and never passed through type.toPrimitive, whereas Bukkit converts the
        // value to its primitive form on set and back with fromPrimitive on get, so a custom
        // type's conversion code never runs here.
        values.put(key, value);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        check(key, type);
        // Tests the complex type rather than the stored primitive as Bukkit does, so a Byte set
        // with BYTE is not found by has with BOOLEAN here, though Bukkit finds it.
        return type.getComplexType().isInstance(values.get(key));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        check(key, type);
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag for " + key + " is a " + value.getClass().getSimpleName()
                    + ", not a " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    @Override
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = get(key, type);
        return value != null ? value : defaultValue;
    }

    @Override
    public void remove(NamespacedKey key) {
        if (key == null) {
            throw new IllegalArgumentException("The provided key for the custom value was null");
        }
        values.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public StandInPersistentDataContainer copy() {
        StandInPersistentDataContainer copy = new StandInPersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    // "namespace:key" to value; the values are boxed primitives or strings, so Java serialization keeps their types.
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(key.toString(), value));
        return result;
    }

    public static StandInPersistentDataContainer deserialize(Map<?, ?> map) {
        StandInPersistentDataContainer result = new StandInPersistentDataContainer();
        if (map != null) {
            map.forEach((key, value) -> {
                NamespacedKey namespacedKey = NamespacedKey.fromString(String.valueOf(key));
                if (namespacedKey != null && value != null) {
                    result.values.put(namespacedKey, value);
                }
            });
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandInPersistentDataContainer other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }

    private static void check(NamespacedKey key, PersistentDataType<?, ?> type) {
        if (key == null) {
            throw new IllegalArgumentException("The provided key for the custom value was null");
        }
        if (type == null) {
            throw new IllegalArgumentException("The provided type for the custom value was null");
        }
    }
}
