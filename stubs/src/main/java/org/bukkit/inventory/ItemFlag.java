// Stand-in for the Bukkit API's org.bukkit.inventory.ItemFlag (the server API is not on Maven Central).
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS,
    HIDE_POTION_EFFECTS
}
