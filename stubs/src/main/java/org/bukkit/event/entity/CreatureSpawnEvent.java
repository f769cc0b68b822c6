// Stand-in for the Bukkit API's org.bukkit.event.entity.CreatureSpawnEvent (the server API is not on Maven Central).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    private boolean canceled;

    /**
     * The spawn reason is dropped here, unlike Bukkit, which keeps it for getSpawnReason.
     */
    public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) {
        super(spawnee);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    @Override
    public boolean isCancelled() {
        return canceled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        canceled = cancel;
    }

    public enum SpawnReason {
        SPAWNER_EGG
    }
}
