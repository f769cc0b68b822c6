// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitTask (the server API is not on Maven Central).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
