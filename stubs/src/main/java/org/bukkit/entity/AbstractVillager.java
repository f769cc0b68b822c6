// Stand-in for the Bukkit API's org.bukkit.entity.AbstractVillager (the server API is not on Maven Central).
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Merchant;

public interface AbstractVillager extends LivingEntity, Merchant, InventoryHolder {
}
