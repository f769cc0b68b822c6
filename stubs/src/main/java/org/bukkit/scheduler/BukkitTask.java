// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitTask (the server API is not on Maven Central).
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();
}
