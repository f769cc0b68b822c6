// Stand-in for the Bukkit API's org.bukkit.entity.Entity (the server API is not on Maven Central).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends CommandSender, PersistentDataHolder {
    Location getLocation();

    World getWorld();

    int getEntityId();

    UUID getUniqueId();

    boolean isValid();

    boolean isDead();

    void remove();

    void setCustomName(String name);
}
