/*
 * Replaces vanilla restocking for custom trades that have a restock cooldown. Replenish events for
 * those trades are cancelled, and a repeating timer restocks them once the cooldown has passed.
 * Villagers and wandering traders are tracked in a shared concurrent set, which is filled by chunk
 * loads, spawns and a world scan at start-up, and emptied on death or when an entity is found
 * invalid. startPeriodicTradeCheck must be called to run the scan and schedule the timer. Each
 * timer run passes every tracked entity to checkTrades, which moves back to the main thread,
 * matches each recipe against the configured custom trades and hands sold-out matches to
 * handleTradeRestock, which keeps a timestamp in the entity's persistent data.
 */
package me.dalriria.tradeManager.events;

import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.dalriria.tradeManager.TradeManager_2;
import me.dalriria.tradeManager.storage.Functions;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.VillagerReplenishTradeEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TradeRestockCooldown implements Listener {
    @EventHandler
    public void onVillagerReplenishTrade(VillagerReplenishTradeEvent event) {
        Villager villager = (Villager) event.getEntity();

        ItemStack cost1 = event.getRecipe().getIngredients().get(0);
        // A recipe with a single ingredient gives a null second cost, and findCustomTrade receives
        // that null.
        ItemStack cost2 = event.getRecipe().getIngredients().size() > 1 ? event.getRecipe().getIngredients().get(1) : null;
        ItemStack result = event.getRecipe().getResult();

        String villagerType = getVillagerType(villager);

        // For a wandering trader the path is "Villager-Trades.Wandering-Trader.Custom-Trades"; for
        // a villager the middle part is its capitalised profession.
        List<String> customTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades");

        String customTrade = Functions.findCustomTrade(customTrades, cost1, cost2, result);

        // A cooldown of 0 leaves vanilla restocking in place; any other value cancels it here so
        // that the timer is the only thing that restocks the trade.
        if (customTrade != null && Functions.getCustomTradeRestockCooldown(customTrade) != 0) {
            event.setCancelled(true); // Prevent vanilla restock
        }
    }
    /**
     * This set is concurrent because the asynchronous timer iterates it while the event handlers
     * and the timer itself add and remove entries.
     */
    public static final Set<LivingEntity> entityCache = ConcurrentHashMap.newKeySet();
    /**
     * The handle is kept so that a repeated start cancels the earlier timer instead of running
     * two.
     */
    private static BukkitTask restockCooldownTimer;

    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        for (Entity entity : event.getEntities()) {
            if (entity instanceof Villager || entity instanceof WanderingTrader) {
                entityCache.add((LivingEntity) entity);
            }
        }
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Villager || entity instanceof WanderingTrader) {
            entityCache.add(entity);
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (event.getEntity() instanceof Villager || event.getEntity() instanceof WanderingTrader) {
            entityCache.remove(event.getEntity());
        }
    }

    public static void startPeriodicTradeCheck() {
        initializeEntityCache();
        // Calling start twice would otherwise leave two timers restocking the same entities.
        if (restockCooldownTimer != null) restockCooldownTimer.cancel();

        restockCooldownTimer = new BukkitRunnable() {
            @Override
            public void run() {
                for (LivingEntity entity : entityCache) {
                    if (entity.isValid() && !entity.isDead()) {
                        checkTrades(entity);
                    } else {
                        // Removing entries during the loop is allowed, because a ConcurrentHashMap
                        // key set iterator does not throw on concurrent changes.
                        entityCache.remove(entity); // Clean up invalid or dead entities
                    }
                }
            }
        }.runTaskTimerAsynchronously(TradeManager_2.getPlugin(), 0L, 1200L); // Run every minute
    }

    private static void initializeEntityCache() {
        for (World world : Bukkit.getWorlds()) {
            // Worlds named in the disabled-worlds setting are skipped by this start-up scan only.
            if (TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(world.getName())) {
                continue;
            }

            world.getLivingEntities().stream()
                    .filter(entity -> entity instanceof Villager || entity instanceof WanderingTrader)
                    .forEach(entityCache::add);
        }
    }

    private static void checkTrades(LivingEntity entity) {
        // The timer runs off the main thread, so recipe reads and writes and particle spawning are
        // scheduled back onto the main thread here.
        Bukkit.getScheduler().runTask(TradeManager_2.getPlugin(), () -> {
            if (entity instanceof Villager villager) {
                String villagerType = getVillagerType(villager);

                villager.getRecipes().forEach(recipe -> {
                    ItemStack cost1 = recipe.getIngredients().get(0);
                    ItemStack cost2 = recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null;
                    ItemStack result = recipe.getResult();

                    List<String> customTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades");
                    String customTrade = Functions.findCustomTrade(customTrades, cost1, cost2, result);

                    if (customTrade != null && Functions.getCustomTradeRestockCooldown(customTrade) != 0) {
                        handleTradeRestock(villager, recipe, cost1, cost2, result, Functions.getCustomTradeRestockCooldown(customTrade));
                    }
                });
            } else if (entity instanceof WanderingTrader trader) {
                String villagerType = getVillagerType(trader);

                List<String> customTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades");

                trader.getRecipes().forEach(recipe -> {
                    ItemStack cost1 = recipe.getIngredients().get(0);
                    ItemStack cost2 = recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null;
                    ItemStack result = recipe.getResult();

                    String customTrade = Functions.findCustomTrade(customTrades, cost1, cost2, result);
                    if (customTrade != null && Functions.getCustomTradeRestockCooldown(customTrade) != 0) {
                        handleTradeRestock(trader, recipe, cost1, cost2, result, Functions.getCustomTradeRestockCooldown(customTrade));
                    }
                });
            }
        });
    }

    private static void handleTradeRestock(Entity entity, MerchantRecipe recipe, ItemStack cost1, ItemStack cost2, ItemStack result, int restockcooldown) {
        PersistentDataContainer data = entity.getPersistentDataContainer();
        String tradeKey = generateTradeKey(cost1, cost2, result);

        // Only sold-out trades go on. For example, 3 uses out of 12 returns at once and leaves no
        // timestamp.
        if (recipe.getUses() < recipe.getMaxUses()) {
            return;
        }

        // A value of 0 means no timestamp is stored for this trade yet.
        long lastRestockTime = data.getOrDefault(new NamespacedKey(TradeManager_2.getPlugin(), tradeKey), PersistentDataType.LONG, 0L);
        long currentTime = Instant.now().getEpochSecond();
        // A cooldown of 5 minutes gives 300 seconds.
        long restockIntervalSeconds = restockcooldown * 60L; // Convert minutes to seconds

        // The first check that finds the trade sold out starts the cooldown. Because checks run
        // once a minute, the wait can start up to about a minute after the last use.
        if (lastRestockTime == 0) {
            // Set initial lastRestockTime and allow restock after the cooldown period
            data.set(new NamespacedKey(TradeManager_2.getPlugin(), tradeKey), PersistentDataType.LONG, currentTime);
            return;
        }

        // If enough time has passed, allow restock and clear lastRestockTime
        if (currentTime - lastRestockTime >= restockIntervalSeconds) {
            // Resetting the use count to 0 makes every use available again.
            recipe.setUses(0); // Allow restock
            data.remove(new NamespacedKey(TradeManager_2.getPlugin(), tradeKey));
            // The particles appear 1.5 blocks above the entity's feet, around head height.
            Location villagerLocation = entity.getLocation().add(0, 1.5, 0);
            entity.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, villagerLocation, 10, 0.3, 0.3, 0.3, 0.1);
        }
    }

    /**
     * The key uses only material and amount, so two trades with the same items share one
     * timestamp. For example, 5 emeralds with no second cost for 1 diamond gives
     * "trade_emerald-5_none_diamond-1".
     */
    private static String generateTradeKey(ItemStack cost1, ItemStack cost2, ItemStack result) {
        String cost1Key = cost1 != null ? cost1.getType().toString() + "-" + cost1.getAmount() : "none";
        String cost2Key = cost2 != null ? cost2.getType().toString() + "-" + cost2.getAmount() : "none";
        String resultKey = result != null ? result.getType().toString() + "-" + result.getAmount() : "none";

        // NamespacedKey only accepts lowercase keys
        return ("trade_" + cost1Key + "_" + cost2Key + "_" + resultKey).toLowerCase(Locale.ROOT);
    }


    private static String getVillagerType(Entity entity) {
        if (entity instanceof Villager) {
            return Functions.capitalizeFirstLetter(((Villager) entity).getProfession().toString());
        } else if (entity instanceof WanderingTrader) {
            return "Wandering-Trader";
        }
        // Any other entity type gives an empty type string.
        return "";
    }
}
