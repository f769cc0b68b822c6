// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryCloseEvent (the server API is not on Maven Central).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView transaction) {
        super(transaction);
    }
}
