// Stand-in for the Bukkit API's org.bukkit.OfflinePlayer (the server API is not on Maven Central).
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
