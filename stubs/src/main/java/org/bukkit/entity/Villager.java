// Stand-in for the Bukkit API's org.bukkit.entity.Villager (the server API is not on Maven Central).
package org.bukkit.entity;

public interface Villager extends AbstractVillager {
    Profession getProfession();

    void setProfession(Profession profession);

    Type getVillagerType();

    int getVillagerLevel();

    void setVillagerLevel(int level);

    int getVillagerExperience();

    void setVillagerExperience(int experience);

    void shakeHead();

    enum Profession {
        NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER, LEATHERWORKER, LIBRARIAN, MASON,
        NITWIT, SHEPHERD, TOOLSMITH, WEAPONSMITH
    }

    enum Type {
        DESERT, JUNGLE, PLAINS, SAVANNA, SNOW, SWAMP, TAIGA
    }
}
