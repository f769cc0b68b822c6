// Stand-in for the Bukkit API's org.bukkit.inventory.meta.SpawnEggMeta (the server API is not on Maven Central).
package org.bukkit.inventory.meta;

// Only its existence is checked (by XSeries); no stand-in meta implements it.
public interface SpawnEggMeta extends ItemMeta {
}
