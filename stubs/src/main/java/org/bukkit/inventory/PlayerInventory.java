// Stand-in for the Bukkit API's org.bukkit.inventory.PlayerInventory (the server API is not on Maven Central).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInHand();

    void setItemInHand(ItemStack stack);

    @Override
    HumanEntity getHolder();
}
