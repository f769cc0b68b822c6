// Stand-in for the Bukkit API's org.bukkit.inventory.meta.Damageable (the server API is not on Maven Central).
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {

    int getDamage();

    void setDamage(int damage);

    Damageable clone();
}
