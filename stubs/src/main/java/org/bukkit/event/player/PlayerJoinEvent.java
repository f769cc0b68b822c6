// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerJoinEvent (the server API is not on Maven Central).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player playerJoined, String joinMessage) {
        super(playerJoined);
    }
}
