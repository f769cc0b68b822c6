// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryDragEvent (the server API is not on Maven Central).
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView what, Set<Integer> rawSlots) {
        super(what);
        this.rawSlots = rawSlots;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
