// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerQuitEvent (the server API is not on Maven Central).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
    }
}
