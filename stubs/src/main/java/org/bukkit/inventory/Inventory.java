// Stand-in for the Bukkit API's org.bukkit.inventory.Inventory (the server API is not on Maven Central).
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * Has only part of Bukkit's methods; first, contains and setContents are absent.
 */
public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    ItemStack[] getContents();

    boolean containsAtLeast(ItemStack item, int amount);

    void remove(ItemStack item);

    void clear();

    List<HumanEntity> getViewers();

    InventoryType getType();

    InventoryHolder getHolder();
}
