// Stand-in for the Bukkit API's org.bukkit.plugin.PluginManager (the server API is not on Maven Central).
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin[] getPlugins();

    void callEvent(Event event) throws IllegalStateException;

    void registerEvents(Listener listener, Plugin plugin);

    void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled);

    void unregisterEvents(Listener listener);

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);
}
