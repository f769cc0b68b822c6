// Part of the stand-in server (the host's side, not the Bukkit API): a villager with profession, level and experience.
package standin.server;

import org.bukkit.entity.Villager;

public class StandInVillager extends StandInMerchant implements Villager {
    private Profession profession;
    private Type type = Type.PLAINS;
    private int level = 1;
    private int experience;

    public StandInVillager(StandInServer server, String id, StandInWorld world, Profession profession, int level) {
        super(server, id, world);
        this.profession = profession;
        this.level = level;
    }

    @Override
    public Profession getProfession() {
        return profession;
    }

    /**
     * A villager that takes up another profession loses the trades of the old one.
     */
    @Override
    public void setProfession(Profession profession) {
        if (profession != this.profession) {
            clearRecipes();
        }
        this.profession = profession;
    }

    @Override
    public Type getVillagerType() {
        return type;
    }

    @Override
    public int getVillagerLevel() {
        return level;
    }

    @Override
    public void setVillagerLevel(int level) {
        if (level < 1 || level > 5) {
            throw new IllegalArgumentException("level must be between [1, 5]");
        }
        this.level = level;
    }

    @Override
    public int getVillagerExperience() {
        return experience;
    }

    @Override
    public void setVillagerExperience(int experience) {
        if (experience < 0) {
            throw new IllegalArgumentException("Experience must be positive");
        }
        this.experience = experience;
    }

    @Override
    public void shakeHead() {
        server.print("[" + getId() + "] shakes its head");
    }
}
