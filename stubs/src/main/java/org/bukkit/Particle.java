// Stand-in for the Bukkit API's org.bukkit.Particle (the server API is not on Maven Central).
package org.bukkit;

public enum Particle {
    VILLAGER_HAPPY, VILLAGER_ANGRY, HEART, CLOUD, SMOKE_NORMAL, FLAME, REDSTONE, NOTE, CRIT, ENCHANTMENT_TABLE
}
