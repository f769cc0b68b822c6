// Part of the stand-in server (the host's side, not the Bukkit API): a player's 36 storage slots, slot 0 held in hand.
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private final HumanEntity owner;

    public StandInPlayerInventory(HumanEntity owner) {
        super(null, InventoryType.PLAYER, 36, "Inventory");
        this.owner = owner;
    }

    @Override
    public ItemStack getItemInHand() {
        return getItem(0);
    }

    @Override
    public void setItemInHand(ItemStack stack) {
        setItem(0, stack);
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
