// Part of the stand-in server (the host's side, not the Bukkit API): a world with time, weather and its entities.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

/**
 * The daylight cycle is off: time changes only when it is set.
 */
public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private long time = 1000;
    private boolean storm;
    private boolean thundering;
    private boolean cold;

    public StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = ((time % 24000) + 24000) % 24000;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setStorm(boolean hasStorm) {
        this.storm = hasStorm;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    /**
     * A cold world has the temperature of a snowy biome, so a storm there falls as snow.
     */
    public void setCold(boolean cold) {
        this.cold = cold;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public Block getBlockAt(Location location) {
        Location at = location.clone();
        return new Block() {
            @Override
            public Location getLocation() {
                return at;
            }

            @Override
            public double getTemperature() {
                // The temperature ignores the location and comes only from the cold flag, whereas
                // Bukkit gives the temperature of the biome at the block.
                return cold ? 0.0 : 0.8;
            }
        };
    }

    /**
     * One loaded chunk around the spawn, where every entity stands.
     */
    @Override
    public Chunk[] getLoadedChunks() {
        return new Chunk[]{new Chunk() {
            @Override
            public int getX() {
                return 0;
            }

            @Override
            public int getZ() {
                return 0;
            }

            @Override
            public World getWorld() {
                return StandInWorld.this;
            }

            @Override
            public Entity[] getEntities() {
                return StandInWorld.this.getEntities().toArray(new Entity[0]);
            }
        }};
    }

    @Override
    public synchronized List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public List<LivingEntity> getLivingEntities() {
        return new ArrayList<>(getEntitiesByClass(LivingEntity.class));
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> matching = new ArrayList<>();
        for (Entity entity : getEntities()) {
            if (cls.isInstance(entity)) {
                matching.add(cls.cast(entity));
            }
        }
        return matching;
    }

    synchronized void addEntity(Entity entity) {
        entities.add(entity);
    }

    synchronized void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        server.print("[" + name + "] dropped " + StandInItems.describe(item));
        // Nothing is spawned and null is returned, whereas Bukkit spawns an item entity at the
        // location and returns it.
        return null;
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        String at = "";
        for (Entity entity : getEntities()) {
            if (entity instanceof StandInEntity standIn && entity.getLocation().getX() == location.getX() && entity.getLocation().getZ() == location.getZ()) {
                at = " around " + standIn.getId();
            }
        }
        // Only a line is printed and no particles reach any player, unlike Bukkit, which sends
        // them to players in range.
        server.print("[" + name + "] " + count + " " + particle + " particles" + at);
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
