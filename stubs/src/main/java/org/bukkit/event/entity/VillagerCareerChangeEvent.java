// Stand-in for the Bukkit API's org.bukkit.event.entity.VillagerCareerChangeEvent (the server API is not on Maven Central).
package org.bukkit.event.entity;

import org.bukkit.entity.Villager;
import org.bukkit.entity.Villager.Profession;
import org.bukkit.event.Cancellable;

public class VillagerCareerChangeEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    private final Profession profession;

    /**
     * The change reason is dropped here, unlike Bukkit, which keeps it for getReason.
     */
    public VillagerCareerChangeEvent(Villager what, Profession profession, ChangeReason reason) {
        super(what);
        this.profession = profession;
    }

    public Profession getProfession() {
        return profession;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public Villager getEntity() {
        return (Villager) super.getEntity();
    }

    public enum ChangeReason {
        EMPLOYED
    }
}
