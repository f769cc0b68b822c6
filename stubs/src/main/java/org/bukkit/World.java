// Stand-in for the Bukkit API's org.bukkit.World (the server API is not on Maven Central).
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

/**
 * Declares only a small part of Bukkit's World interface, so any other World method is absent
 * here.
 */
public interface World {
    String getName();

    long getTime();

    void setTime(long time);

    boolean hasStorm();

    void setStorm(boolean hasStorm);

    boolean isThundering();

    void setThundering(boolean thundering);

    Location getSpawnLocation();

    Block getBlockAt(Location location);

    Chunk[] getLoadedChunks();

    List<Entity> getEntities();

    List<LivingEntity> getLivingEntities();

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

    Item dropItemNaturally(Location location, ItemStack item);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
