// Stand-in for the Bukkit API's org.bukkit.block.Block (the server API is not on Maven Central).
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
    Location getLocation();

    double getTemperature();
}
