// Stand-in for the Bukkit API's org.bukkit.UnsafeValues (the server API is not on Maven Central).
package org.bukkit;

public interface UnsafeValues {
    int getDataVersion();
}
