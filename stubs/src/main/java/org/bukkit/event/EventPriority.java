// Stand-in for the Bukkit API's org.bukkit.event.EventPriority (the server API is not on Maven Central).
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
