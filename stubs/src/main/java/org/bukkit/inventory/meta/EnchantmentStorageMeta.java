// Stand-in for the Bukkit API's org.bukkit.inventory.meta.EnchantmentStorageMeta (the server API is not on Maven Central).
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {

    Map<Enchantment, Integer> getStoredEnchants();

    boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    EnchantmentStorageMeta clone();
}
