// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerMoveEvent (the server API is not on Maven Central).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {
    public PlayerMoveEvent(Player player, Location from, Location to) {
        super(player);
    }
}
