// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerInteractEntityEvent (the server API is not on Maven Central).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit's event, this stub keeps no hand and has no getHand.
 */
public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
    private final Entity clickedEntity;
    private boolean cancelled;

    public PlayerInteractEntityEvent(Player who, Entity clickedEntity) {
        super(who);
        this.clickedEntity = clickedEntity;
    }

    public Entity getRightClicked() {
        return clickedEntity;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
