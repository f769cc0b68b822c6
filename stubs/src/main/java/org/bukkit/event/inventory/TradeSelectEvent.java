// Stand-in for the Bukkit API's org.bukkit.event.inventory.TradeSelectEvent (the server API is not on Maven Central).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.MerchantInventory;

public class TradeSelectEvent extends InventoryInteractEvent {
    public TradeSelectEvent(InventoryView transaction, int newIndex) {
        super(transaction);
    }

    @Override
    public MerchantInventory getInventory() {
        return (MerchantInventory) super.getInventory();
    }
}
