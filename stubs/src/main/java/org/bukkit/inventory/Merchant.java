// Stand-in for the Bukkit API's org.bukkit.inventory.Merchant (the server API is not on Maven Central).
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;

public interface Merchant {
    List<MerchantRecipe> getRecipes();

    void setRecipes(List<MerchantRecipe> recipes);

    MerchantRecipe getRecipe(int i);

    int getRecipeCount();

}
