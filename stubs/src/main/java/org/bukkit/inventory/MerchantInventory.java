// Stand-in for the Bukkit API's org.bukkit.inventory.MerchantInventory (the server API is not on Maven Central).
package org.bukkit.inventory;

public interface MerchantInventory extends Inventory {
    int getSelectedRecipeIndex();

    MerchantRecipe getSelectedRecipe();

    Merchant getMerchant();
}
