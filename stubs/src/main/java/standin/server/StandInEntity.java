// Part of the stand-in server (the host's side, not the Bukkit API): an entity in a world, named by its console id.
package standin.server;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

import standin.item.StandInPersistentDataContainer;

public abstract class StandInEntity implements Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected final StandInServer server;
    private final String id;
    private final int entityId = NEXT_ID.getAndIncrement();
    private final UUID uniqueId;
    private final PersistentDataContainer data = new StandInPersistentDataContainer();
    private final StandInWorld world;
    private final Location location;
    private boolean dead;
    private String customName;

    protected StandInEntity(StandInServer server, String id, UUID uniqueId, StandInWorld world) {
        this.server = server;
        this.id = id;
        this.uniqueId = uniqueId;
        this.world = world;
        this.location = world.getSpawnLocation();
    }

    public String getId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isValid() {
        return !dead && world.getEntities().contains(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    void setDead() {
        dead = true;
    }

    @Override
    public void remove() {
        // Leaves the dead flag unset, so isDead stays false after remove, whereas a removed Bukkit
        // entity reports dead.
        world.removeEntity(this);
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public String getName() {
        return customName != null ? customName : id;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String name) {
        // Always false, whereas Bukkit answers a permission not set on the entity from its
        // default, which gives true for a permission that defaults to true.
        return false;
    }

    @Override
    public boolean isPermissionSet(String name) {
        return false;
    }

    @Override
    public CommandSender.Spigot spigot() {
        return new CommandSender.Spigot();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + id + "}";
    }
}
