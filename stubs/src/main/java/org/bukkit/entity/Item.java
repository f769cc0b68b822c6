// Stand-in for the Bukkit API's org.bukkit.entity.Item (the server API is not on Maven Central).
package org.bukkit.entity;

public interface Item extends Entity {
}
