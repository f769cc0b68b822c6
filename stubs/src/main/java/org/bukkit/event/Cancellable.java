// Stand-in for the Bukkit API's org.bukkit.event.Cancellable (the server API is not on Maven Central).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
