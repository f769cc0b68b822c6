// Part of the stand-in server (the host's side, not the Bukkit API): a trade window's slots (two costs, result) and selection.
package standin.server;

import org.bukkit.event.inventory.InventoryType;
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

    public void setSelectedRecipeIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public MerchantRecipe getSelectedRecipe() {
        return selectedIndex >= 0 && selectedIndex < merchant.getRecipeCount() ? merchant.getRecipe(selectedIndex) : null;
    }

    @Override
    public Merchant getMerchant() {
        return merchant;
    }
}
