// Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataHolder (the server API is not on Maven Central).
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
