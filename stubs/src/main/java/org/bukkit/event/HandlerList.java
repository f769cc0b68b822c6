// Stand-in for the Bukkit API's org.bukkit.event.HandlerList (the server API is not on Maven Central).
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    /**
     * Removes every handler of the listener from the server's plug-in manager.
     */
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregisterEvents(listener);
    }
}
