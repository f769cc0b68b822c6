// Part of the stand-in server (the host's side, not the Bukkit API): a villager or wandering trader with its trades.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.entity.VillagerReplenishTradeEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.MerchantRecipe;

public abstract class StandInMerchant extends StandInEntity implements AbstractVillager {
    private final List<MerchantRecipe> recipes = new ArrayList<>();
    private final Inventory inventory = new StandInInventory(this, InventoryType.CHEST, 9, "Merchant");

    protected StandInMerchant(StandInServer server, String id, StandInWorld world) {
        super(server, id, UUID.randomUUID(), world);
    }

    /**
     * The same recipe objects the merchant trades with, in a list that cannot be changed.
     */
    @Override
    public List<MerchantRecipe> getRecipes() {
        return Collections.unmodifiableList(new ArrayList<>(recipes));
    }

    @Override
    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes.clear();
        this.recipes.addAll(recipes);
    }

    @Override
    public MerchantRecipe getRecipe(int i) {
        return recipes.get(i);
    }

    @Override
    public int getRecipeCount() {
        return recipes.size();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    protected void clearRecipes() {
        recipes.clear();
    }

    /**
     * As the game does when a merchant gains a trade: the event may change or cancel the recipe,
     * and only what is left is added.
     */
    public boolean acquireTrade(MerchantRecipe recipe) {
        VillagerAcquireTradeEvent event = new VillagerAcquireTradeEvent(this, recipe);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        recipes.add(event.getRecipe());
        return true;
    }

    /**
     * Restocks each trade whose replenish event is not cancelled.
     */
    public void replenishTrades() {
        for (MerchantRecipe recipe : new ArrayList<>(recipes)) {
            VillagerReplenishTradeEvent event = new VillagerReplenishTradeEvent(this, recipe);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                event.getRecipe().setUses(0);
            }
        }
    }
}
