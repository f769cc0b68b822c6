// Stand-in for the Bukkit API's org.bukkit.Chunk (the server API is not on Maven Central).
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    Entity[] getEntities();
}
