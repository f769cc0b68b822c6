// Stand-in for the Bukkit API's org.bukkit.entity.WanderingTrader (the server API is not on Maven Central).
package org.bukkit.entity;

public interface WanderingTrader extends AbstractVillager {
}
