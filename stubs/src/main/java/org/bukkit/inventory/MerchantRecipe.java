// Stand-in for the Bukkit API's org.bukkit.inventory.MerchantRecipe (the server API is not on Maven Central).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Bukkit's recipe, this stub has no adjust or getAdjustedIngredient1, so demand and special
 * price are only stored.
 */
public class MerchantRecipe {
    private ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();
    private int uses;
    private int maxUses;
    private boolean experienceReward;
    private int villagerExperience;
    private float priceMultiplier;
    private int demand;
    private int specialPrice;

    public MerchantRecipe(ItemStack result, int maxUses) {
        this(result, 0, maxUses, false);
    }

    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward) {
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.experienceReward = experienceReward;
    }

    public ItemStack getResult() {
        return result;
    }

    public void addIngredient(ItemStack item) {
        // Bukkit throws IllegalStateException here; this stub throws IllegalArgumentException for
        // a third ingredient.
        if (ingredients.size() >= 2) {
            throw new IllegalArgumentException("MerchantRecipe can only have maximum 2 ingredients!");
        }
        ingredients.add(item.clone());
    }

    public void setIngredients(List<ItemStack> ingredients) {
        this.ingredients.clear();
        for (ItemStack item : ingredients) {
            addIngredient(item);
        }
    }

    public List<ItemStack> getIngredients() {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack item : ingredients) {
            copy.add(item.clone());
        }
        return copy;
    }

    public int getUses() {
        return uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public void setMaxUses(int maxUses) {
        this.maxUses = maxUses;
    }

    public boolean hasExperienceReward() {
        return experienceReward;
    }

    public void setExperienceReward(boolean flag) {
        this.experienceReward = flag;
    }

    public int getVillagerExperience() {
        return villagerExperience;
    }

    public void setVillagerExperience(int villagerExperience) {
        this.villagerExperience = villagerExperience;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public void setPriceMultiplier(float priceMultiplier) {
        this.priceMultiplier = priceMultiplier;
    }

    public int getDemand() {
        return demand;
    }

    public void setDemand(int demand) {
        this.demand = demand;
    }

    public int getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(int specialPrice) {
        this.specialPrice = specialPrice;
    }
}
