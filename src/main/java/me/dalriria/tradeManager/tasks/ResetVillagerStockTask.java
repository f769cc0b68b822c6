/*
 * Runs a repeating asynchronous timer that, on each tick of the interval, hands work to the main
 * server thread. That work walks the loaded chunks of every world not listed as disabled and
 * resets each villager's trade uses to zero, with a particle burst. Calling start again cancels
 * any earlier timer. The on/off setting is read only when the timer starts.
 */
package me.dalriria.tradeManager.tasks;

import me.dalriria.tradeManager.TradeManager_2;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class ResetVillagerStockTask {

    /**
     * Shared handle that lets a later start call cancel the timer already running.
     */
    public static BukkitTask resetAllTradesTask;

    public static void startResetAllTradesTask(long interval) {

        if (resetAllTradesTask != null) {
            resetAllTradesTask.cancel();
        }

        // When the feature is off, the old task has already been cancelled but this field still
        // points to it.
        if (!TradeManager_2.Settings.getBoolean(TradeManager_2.SettingsModule.SETTINGS_RESET_ALL_TRADE_STOCK.getKey())) {
            return;
        }

        // The first run has a delay of 0, so it fires at once; the interval is in server ticks.
        resetAllTradesTask = new BukkitRunnable() {

            @Override
            public void run() {
                // Worlds and their chunks are read on the main thread
                Bukkit.getScheduler().runTask(TradeManager_2.getPlugin(), () -> {
                    for (World world : Bukkit.getWorlds()) {

                        // The disabled-world list is reread for each world, so changes take effect
                        // on the next run.
                        if (TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(world.getName())) {
                            continue;
                        }

                        for (Chunk chunk : world.getLoadedChunks()) {

                            // Entity access has to happen on the main thread
                            Bukkit.getScheduler().runTask(TradeManager_2.getPlugin(), () -> {
                                for (Entity entity : chunk.getEntities()) {
                                    if (entity instanceof Villager villager) {
                                        resetVillagerStock(villager);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }.runTaskTimerAsynchronously(TradeManager_2.getPlugin(), 0L, interval);
    }

    private static void resetVillagerStock(Villager villager) {
        for (MerchantRecipe recipe : villager.getRecipes()) {
            if (recipe != null) {
                // Sets only the use count; each recipe's maximum uses are left as they are.
                recipe.setUses(0);
            }
        }

        Location villagerLocation = villager.getLocation().add(0, 1.5, 0);
        villager.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, villagerLocation, 10, 0.3, 0.3, 0.3, 0.1);
    }
}
