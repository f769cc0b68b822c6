// Part of the stand-in server (the host's side, not the Bukkit API): a trade window's slots (two costs, result) and selection.
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;

public class StandInMerchantInventory extends StandInInventory implements MerchantInventory {
    private final Merchant merchant;
    private int selectedIndex;

    public StandInMerchantInventory(StandInMerchant merchant) {
        super(merchant, InventoryType.MERCHANT, 3, merchant.getName());
        this.merchant = merchant;
    }

    @Override
    public int getSelectedRecipeIndex() {
        return selectedIndex;
    }

    /**
     * As picking a trade does in the game: what the cost slots hold goes back to the player, then
     * the trade's costs move from the player's inventory into them, a stack at most each.
     */
    public void selectRecipe(int index, Inventory playerInventory) {
        selectedIndex = index;
        returnCosts(playerInventory);
        List<ItemStack> costs = index >= 0 && index < merchant.getRecipeCount() ? merchant.getRecipe(index).getIngredients() : List.of();
        for (int slot = 0; slot < costs.size(); slot++) {
            ItemStack cost = costs.get(slot);
            int amount = 0;
            for (ItemStack item : playerInventory.getContents()) {
                amount += item != null && item.isSimilar(cost) ? item.getAmount() : 0;
            }
            ItemStack moved = cost.clone();
            moved.setAmount(Math.min(amount, cost.getMaxStackSize()));
            if (moved.getAmount() > 0) {
                playerInventory.removeItem(moved.clone());
                setItem(slot, moved);
            }
        }
    }

    public void returnCosts(Inventory playerInventory) {
        for (int slot = 0; slot < 2; slot++) {
            if (getItem(slot) != null) {
                playerInventory.addItem(getItem(slot));
                setItem(slot, null);
            }
        }
    }

    /**
     * The recipe whose costs the cost slots hold, the selected one first, or null.
     */
    @Override
    public MerchantRecipe getSelectedRecipe() {
        List<MerchantRecipe> recipes = new ArrayList<>(merchant.getRecipes());
        if (selectedIndex >= 0 && selectedIndex < recipes.size()) {
            recipes.add(0, recipes.get(selectedIndex));
        }
        return recipes.stream().filter(this::paidFor).findFirst().orElse(null);
    }

    private boolean paidFor(MerchantRecipe recipe) {
        List<ItemStack> costs = recipe.getIngredients();
        for (int slot = 0; slot < 2; slot++) {
            ItemStack cost = slot < costs.size() && !costs.get(slot).getType().isAir() ? costs.get(slot) : null;
            ItemStack item = getItem(slot);
            if (cost == null ? item != null : item == null || !item.isSimilar(cost) || item.getAmount() < cost.getAmount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The result slot holds the active recipe's result while it has uses left.
     */
    @Override
    public ItemStack getItem(int index) {
        if (index != 2) {
            return super.getItem(index);
        }
        MerchantRecipe recipe = getSelectedRecipe();
        return recipe == null || recipe.getUses() >= recipe.getMaxUses() ? null : recipe.getResult().clone();
    }

    @Override
    public Merchant getMerchant() {
        return merchant;
    }
}
