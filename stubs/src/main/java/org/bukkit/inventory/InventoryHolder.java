// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryHolder (the server API is not on Maven Central).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
