// Stand-in for the Bukkit API's org.bukkit.entity.LivingEntity (the server API is not on Maven Central).
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
