// Stand-in for the Bukkit API's org.bukkit.plugin.ServicePriority (the server API is not on Maven Central).
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
