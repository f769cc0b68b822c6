// Stand-in for the Bukkit API's org.bukkit.Particle (the server API is not on Maven Central).
package org.bukkit;

public enum Particle {
    VILLAGER_HAPPY
}
