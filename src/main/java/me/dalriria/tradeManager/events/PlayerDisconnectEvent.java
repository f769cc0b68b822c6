/*
 * Drops a leaving player from both pending-reply sets, so an unanswered settings prompt does not
 * carry over into their next session.
 */
package me.dalriria.tradeManager.events;

import java.util.UUID;

import me.dalriria.tradeManager.TradeManager_2;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerDisconnectEvent implements Listener {
    @EventHandler
    public void OnPlayerDisconnectFromServer(PlayerQuitEvent event){
        UUID PlayerUniqueID = event.getPlayer().getUniqueId();
        TradeManager_2.PendingVillagerTimerReply.remove(PlayerUniqueID);
        TradeManager_2.PendingRestrictedHoursReply.remove(PlayerUniqueID);
    }
}
