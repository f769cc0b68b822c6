// Stand-in for the Bukkit API's org.bukkit.entity.EntityType (the server API is not on Maven Central).
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE
}
