/*
 * Blocks villagers and wandering traders from spawning, and villagers from taking a profession,
 * when that profession's "Villager-Spawns.<Name>.Enabled" setting is false. Entities in worlds
 * named on the disabled-worlds list are never touched. Each handler works out a profession name
 * and hands it to isProfessionEnabled, which builds the settings key and reads it.
 */
package me.dalriria.tradeManager.events;

import me.dalriria.tradeManager.TradeManager_2;
import me.dalriria.tradeManager.storage.Functions;

import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.VillagerCareerChangeEvent;

public class SpawnEvents implements Listener {
    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (event.getEntity() instanceof Villager villager) {
            // Worlds listed as disabled, by name, are skipped entirely.
            if (TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(villager.getWorld().getName())) return;

            // The profession's string form is lowercased before isProfessionEnabled passes it
            // through Functions.capitalizeFirstLetter.
            String professionName = villager.getProfession().toString().toLowerCase();
            if (!isProfessionEnabled(professionName)) {
                // Cancelling the spawn keeps the villager from existing at all, not just its
                // trades.
                event.setCancelled(true);
            }
        } else if (event.getEntity() instanceof WanderingTrader wanderingTrader) {
            if (TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(wanderingTrader.getWorld().getName())) return;

            // Wandering traders have no profession, so a fixed "Wandering-Trader" segment selects
            // their setting.
            String professionName = "Wandering-Trader";
            if (!isProfessionEnabled(professionName)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onVillagerChangeCareers(VillagerCareerChangeEvent event) {
        Villager villager = event.getEntity();

        if (TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(villager.getWorld().getName())) return;

        // The profession being switched to is checked, so cancelling keeps the villager in its
        // current profession.
        String professionName = event.getProfession().toString().toLowerCase();
        if (!isProfessionEnabled(professionName)) {
            event.setCancelled(true);
        }
    }

    private boolean isProfessionEnabled(String professionName) {
        String key = "Villager-Spawns." + Functions.capitalizeFirstLetter(professionName) + ".Enabled";
        return TradeManager_2.Settings.getBoolean(key);
    }
}
