// Stand-in for the Bukkit API's org.bukkit.event.entity.VillagerAcquireTradeEvent (the server API is not on Maven Central).
package org.bukkit.event.entity;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.MerchantRecipe;

/**
 * Unlike Bukkit, this stub has no setRecipe, so a handler can only read or cancel the acquired
 * trade, not replace it.
 */
public class VillagerAcquireTradeEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    private MerchantRecipe recipe;

    public VillagerAcquireTradeEvent(AbstractVillager what, MerchantRecipe recipe) {
        super(what);
        this.recipe = recipe;
    }

    public MerchantRecipe getRecipe() {
        return recipe;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public AbstractVillager getEntity() {
        return (AbstractVillager) super.getEntity();
    }
}
