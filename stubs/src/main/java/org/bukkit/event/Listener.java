// Stand-in for the Bukkit API's org.bukkit.event.Listener (the server API is not on Maven Central).
package org.bukkit.event;

public interface Listener {
}
