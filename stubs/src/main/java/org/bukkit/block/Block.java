// Stand-in for the Bukkit API's org.bukkit.block.Block (the server API is not on Maven Central).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public interface Block {
    World getWorld();

    Location getLocation();

    double getTemperature();
}
