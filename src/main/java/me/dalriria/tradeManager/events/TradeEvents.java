/*
 * Applies the configured trade rules to villagers and wandering traders at two moments. When a
 * merchant acquires a trade, it may drop that recipe, rolls configured custom trades into the
 * recipe list and clears index-keyed cooldown stamps; when a player clicks a merchant's result
 * slot, it enforces restricted trading hours, disabled trades, per-recipe cooldowns and per-player
 * limits on custom trades, then records new cooldowns and counts. Both paths read settings under a
 * per-type segment, a profession name or "Wandering-Trader", and cooldowns live in each entity's
 * persistent data keyed by recipe index, so the two handlers share that key scheme.
 */
package me.dalriria.tradeManager.events;

import com.cryptomorin.xseries.XMaterial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.dalriria.tradeManager.TradeManager_2;
import me.dalriria.tradeManager.data.VillagerTradeUtils;
import me.dalriria.tradeManager.storage.Functions;
import me.dalriria.tradeManager.storage.SavePlayerData;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class TradeEvents implements Listener {

    /**
     * Prefix for per-recipe cooldown keys: the recipe's index in the merchant's list is appended,
     * and the stored LONG is the epoch millisecond at which the cooldown ends.
     */
    private static final String TRADE_COOLDOWN_KEY = "trademanager_tradeCooldown_";

    /**
     * Runs each time a merchant gains a new trade; cancelling drops only the event's recipe, while
     * custom trades are written straight into the entity's recipe list.
     */
    @EventHandler
    public void onPrepareMerchantRecipes(VillagerAcquireTradeEvent event) throws IOException {
        Villager villager = null;
        WanderingTrader wanderingTrader = null;
        String villagerType;

        if (event.getEntity() instanceof Villager) {
            villager = (Villager) event.getEntity();
            // The type here comes from the profession string without lowercasing, and selects this
            // merchant's "Villager-Trades.<type>" section.
            villagerType = Functions.capitalizeFirstLetter(villager.getProfession().toString());
        } else if (event.getEntity() instanceof WanderingTrader) {
            wanderingTrader = (WanderingTrader) event.getEntity();

            villagerType = "Wandering-Trader";
        } else {
            return;
        }

        String entityWorld = (villager != null) ? villager.getWorld().getName() : wanderingTrader.getWorld().getName();
        if (TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(entityWorld)) {
            return;
        }


        // When disabled items are not displayed, the acquired recipe is cancelled if it matches a
        // Disabled-Trades entry exactly or Functions.findNoCostDisabledTrade finds one for its
        // result.
        if(!TradeManager_2.Settings.getBoolean(TradeManager_2.SettingsModule.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey())){
            MerchantRecipe recipe = event.getRecipe();
            ItemStack cost1 = recipe.getIngredients().get(0);
            ItemStack cost2 = null;

            // A second ingredient holding air counts as absent, so cost2 stays null for one-cost
            // recipes.
            if (recipe.getIngredients().size() > 1) {
                ItemStack potentialCost2 = recipe.getIngredients().get(1);
                if (potentialCost2 != null && potentialCost2.getType() != XMaterial.AIR.parseMaterial()) {
                    cost2 = potentialCost2;
                }
            }

            ItemStack result = recipe.getResult();
            String serializedDisabledTrade;

            try {
                serializedDisabledTrade = Functions.getDisabledTradeString(cost1, cost2, result);
                List<String> disabledTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Disabled-Trades");
                if (disabledTrades.contains(serializedDisabledTrade) || Functions.findNoCostDisabledTrade(disabledTrades, result)) {
                    event.setCancelled(true);
                }
            } catch (IOException e) {
                // A serialization failure is rethrown unchecked and propagates out of the event
                // handler.
                throw new RuntimeException(e);
            }
        }

        List<String> customTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades");
        // A copy of the current list is edited and then written back whole with setRecipes.
        List<MerchantRecipe> recipes = villager != null ? new ArrayList<>(villager.getRecipes()) : new ArrayList<>(wanderingTrader.getRecipes());

        if (!customTrades.isEmpty()) {
            Random random = new Random();

            // Maps a villager's numeric level 1 to 5 to the level names custom trades are tagged
            // with; any other level falls back to "NOVICE".
            Map<Integer, String> villagerLevels = new HashMap<>();
            villagerLevels.put(1, "NOVICE");
            villagerLevels.put(2, "APPRENTICE");
            villagerLevels.put(3, "JOURNEYMAN");
            villagerLevels.put(4, "EXPERT");
            villagerLevels.put(5, "MASTER");

            for (String serializedTrade : customTrades) {
                int weight = Functions.getTradeWeight(serializedTrade);
                int maxStock = Functions.getMaxTradeUses(serializedTrade);
                String tradeLevel = Functions.getCustomTradeLevel(serializedTrade);
                int tradeExp = Functions.getCustomTradeExp(serializedTrade);

                // Level filtering applies to villagers only; wandering traders are offered every
                // custom trade that passes its weight roll.
                if(villager != null) {
                    int villagerLevel = villager.getVillagerLevel();

                    // Get the corresponding level string from the map
                    String villagerLevelString = villagerLevels.getOrDefault(villagerLevel, "NOVICE");

                    // Check if the villager level matches the trade level
                    if (!villagerLevelString.equalsIgnoreCase(tradeLevel)) {
                        continue;
                    }
                }

                // Weight is a percent chance per acquisition event: the roll is 1 to 100 and the
                // trade passes when roll ≤ weight, so weight 30 passes on rolls 1 to 30 (30%),
                // weight 100 or more always passes and 0 or less never does.
                if (weight <= 0 || (random.nextInt(100) + 1) > weight) {
                    continue;
                }

                try {
                    ItemStack[] tradeItems = Functions.deserializeCustomTrade(serializedTrade);
                    // Entries that do not yield exactly cost1, cost2 and result are skipped.
                    if (tradeItems == null || tradeItems.length != 3) {
                        continue;
                    }

                    ItemStack cost1 = tradeItems[0];
                    ItemStack cost2 = tradeItems[1];
                    ItemStack result = tradeItems[2];

                    // Because rolls repeat on every acquisition, this check keeps a custom trade
                    // from being added twice; ingredients match in either order.
                    boolean tradeExists = recipes.stream().anyMatch(existingRecipe ->
                            existingRecipe.getResult().isSimilar(result) && ingredientsMatch(existingRecipe.getIngredients(), cost1, cost2)
                    );

                    if (!tradeExists) {
                        // The new recipe starts at 0 uses with the configured max uses as its
                        // stock, and the true flag gives the player trade experience.
                        MerchantRecipe customRecipe = new MerchantRecipe(result, 0, maxStock, true);
                        customRecipe.addIngredient(cost1);
                        // A cost2 that is null or the barrier "EMPTY SLOT" placeholder makes this
                        // a single-ingredient trade.
                        if (cost2 != null && !isEmptySlot(cost2)) {
                            customRecipe.addIngredient(cost2);
                        }

                        if(villager != null) {
                            // Only villagers get the configured villager experience.
                            customRecipe.setVillagerExperience(tradeExp);
                            customRecipe.setExperienceReward(true);
                        }

                        recipes.add(customRecipe);
                    }
                } catch (IOException | ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }

            if (villager != null) {
                villager.setRecipes(recipes);
            } else {
                wanderingTrader.setRecipes(recipes);
            }
        }

        // Cancelling here drops the newly acquired vanilla recipe after custom trades are already
        // written, so with either the global or the per-type flag only the custom additions stay.
        if(TradeManager_2.Settings.getBoolean(TradeManager_2.SettingsModule.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey())){
            event.setCancelled(true);
        }

        if(TradeManager_2.Settings.getBoolean("Villager-Trades." + Functions.capitalizeFirstLetter(villagerType) + ".Only-Display-Custom-Trades")){
            event.setCancelled(true);
        }

        // The recipe list may have changed, so index-keyed cooldown stamps could point at
        // different trades; keys for indices 0 to size-1 are removed, e.g. a list of 4 recipes
        // clears suffixes 0 to 3.
        if (villager != null) {
            PersistentDataContainer data = villager.getPersistentDataContainer();
            int maxTrades = villager.getRecipes().size();

            for (int i = 0; i < maxTrades; i++) {
                NamespacedKey key = new NamespacedKey(TradeManager_2.getPlugin(), TRADE_COOLDOWN_KEY + i);
                if (data.has(key, PersistentDataType.LONG)) {
                    data.remove(key);
                }
            }
        } else if (wanderingTrader != null) {
            PersistentDataContainer data = wanderingTrader.getPersistentDataContainer();
            int maxTrades = wanderingTrader.getRecipes().size();

            for (int i = 0; i < maxTrades; i++) {
                NamespacedKey key = new NamespacedKey(TradeManager_2.getPlugin(), TRADE_COOLDOWN_KEY + i);
                if (data.has(key, PersistentDataType.LONG)) {
                    data.remove(key);
                }
            }
        }
    }

    /**
     * Runs on every inventory click but acts only on the result slot of a merchant screen, where a
     * trade is taken.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) throws IOException {
        InventoryView view = event.getView();
        Player player = (Player) event.getWhoClicked();

        if (view.getTopInventory() instanceof MerchantInventory merchantInventory && event.getSlotType() == InventoryType.SlotType.RESULT) {
            MerchantRecipe recipe = merchantInventory.getSelectedRecipe();

            if (recipe == null) {
                return;
            }

            // Check if trading is allowed based on restricted hours
            if(TradeManager_2.Settings.getBoolean(TradeManager_2.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS.getKey())) {
                String tradingHours = TradeManager_2.Settings.getString(TradeManager_2.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getKey());
                // Without a configured range containing "-", the click goes through with no
                // further checks.
                if (tradingHours == null || !tradingHours.contains("-")) {
                    return;
                }
                String[] times = tradingHours.split("-");
                long startTick = Long.parseLong(times[0].trim());
                long endTick = Long.parseLong(times[1].trim());
                long worldTime = player.getWorld().getTime();

                // The allowed window is inclusive at both ends: with 1000-13000, world time 13000
                // can trade but 13001 or 500 is blocked.
                if (worldTime < startTick || worldTime > endTick) {
                    List<String> messages = TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_RANDOM_MESSAGE.getKey());
                    if (!messages.isEmpty()) {
                        String randomMessage = messages.get(new Random().nextInt(messages.size()));
                        Functions.SendRedActionBar(player, randomMessage);
                    } else {
                        Functions.SendRedActionBar(player, "Trading is disabled during this time of day.");
                    }
                    event.setCancelled(true);
                    return;
                }
            }

            ItemStack cost1 = recipe.getIngredients().get(0);
            ItemStack cost2 = null;

            if (recipe.getIngredients().size() > 1) {
                ItemStack potentialCost2 = recipe.getIngredients().get(1);
                if (potentialCost2 != null && potentialCost2.getType() != XMaterial.AIR.parseMaterial()) {
                    cost2 = potentialCost2;
                }
            }

            ItemStack result = recipe.getResult();

            // If the holder is not a Merchant, the remaining checks are skipped.
            if (view.getTopInventory().getHolder() instanceof Merchant merchant) {
                String villagerType = (merchant instanceof Villager villager) ? Functions.capitalizeFirstLetter(villager.getProfession().toString()) : "Wandering-Trader";

                List<String> disabledTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Disabled-Trades");

                // A trade is blocked if its full cost-and-result string is listed, or the string
                // built from the result alone with both costs null.
                if (disabledTrades != null && (disabledTrades.contains(Functions.getDisabledTradeString(cost1, cost2, result)) || disabledTrades.contains(Functions.getDisabledTradeString(null, null, result)))) {
                    List<String> messages = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Disabled-Messages");
                    String message = !messages.isEmpty() ? messages.get(new Random().nextInt(messages.size())) : "This trade is disabled.";
                    Functions.SendRedActionBar(player, message);
                    event.setCancelled(true);
                    return;
                }

                // Vanilla overrides live under Villager-Trade-Stock and custom trades under
                // Villager-Trades; which list a recipe matches decides where its cooldown comes
                // from.
                List<String> vanillaTrades = TradeManager_2.Settings.getStringList("Villager-Trade-Stock." + villagerType + ".Overrides");
                List<String> customTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades");

                boolean isVanillaTrade = (Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result) != null ||
                        Functions.findNoCostDisabledVanillaTrade(vanillaTrades, result) != null);

                boolean isCustomTrade = Functions.findCustomTrade(customTrades, cost1, cost2, result) != null;

                // The key uses the recipe's position in the merchant's list, which is why
                // acquiring a trade clears these keys.
                int tradeIndex = merchant.getRecipes().indexOf(recipe);
                NamespacedKey key = new NamespacedKey(TradeManager_2.getPlugin(), TRADE_COOLDOWN_KEY + tradeIndex);

                PersistentDataContainer data = ((LivingEntity) merchant).getPersistentDataContainer();

                if (data.has(key, PersistentDataType.LONG)) {
                    long cooldownEndTime = data.get(key, PersistentDataType.LONG);
                    if (System.currentTimeMillis() < cooldownEndTime) {
                        // While on cooldown, a sold-out recipe returns without a message or
                        // cancelling the click.
                        if (recipe.getUses() >= recipe.getMaxUses()) {
                            return;
                        }

                        // Integer division truncates, so 2,900 ms left shows as 2 seconds.
                        long secondsRemaining = (cooldownEndTime - System.currentTimeMillis()) / 1000;
                        Functions.SendRedActionBar(player, "This trade is currently on cooldown for another " + secondsRemaining + " seconds.");
                        event.setCancelled(true);
                        return;
                    }
                }

                if (isVanillaTrade || isCustomTrade) {
                    if (isVanillaTrade) {
                        String recipeSerialized = Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result);
                        if (recipeSerialized != null) {
                            int tradeCooldown = Functions.getVanillaCooldown(recipeSerialized);
                            if (tradeCooldown > 0) {
                                // Seconds from config become an end time in milliseconds: a 60 s
                                // cooldown stores now plus 60,000.
                                data.set(key, PersistentDataType.LONG, System.currentTimeMillis() + (tradeCooldown * 1000L));
                            }
                        } else {
                            Map<String, Integer> recipeResults = Functions.findNoCostDisabledVanillaTrade(vanillaTrades, result);
                            if (recipeResults != null) {
                                int tradeCooldown = recipeResults.getOrDefault("tradeCooldown", 0);
                                if (tradeCooldown > 0) {
                                    data.set(key, PersistentDataType.LONG, System.currentTimeMillis() + (tradeCooldown * 1000L));
                                }
                            }
                        }
                    }

                    // A recipe can match both lists; the custom cooldown is written after the
                    // vanilla one, so a positive custom value wins.
                    if (isCustomTrade) {
                        String customTradeSerialized = Functions.findCustomTrade(customTrades, cost1, cost2, result);
                        if (customTradeSerialized != null) {
                            int customCooldown = Functions.getCustomTradeCooldown(customTradeSerialized);
                            if (customCooldown > 0) {
                                data.set(key, PersistentDataType.LONG, System.currentTimeMillis() + (customCooldown * 1000L));
                            }

                            UUID playerUUID = player.getUniqueId();
                            String tradeSerialized = Functions.getTradeString(cost1, cost2, result);
                            int perPlayerLimit = Functions.getPerPlayerLimit(customTradeSerialized);

                            // The limit counts only when positive; a zero or negative limit
                            // records nothing.
                            if (perPlayerLimit > 0) {
                                List<String> playerTrades = SavePlayerData.getPlayerTradesSync(playerUUID);
                                int tradeAmount = 0;

                                if (playerTrades != null) {
                                    for (String trade : playerTrades) {
                                        // Stored entries are the trade string plus "->count"; the
                                        // count is read from the fourth "->"-separated part, an
                                        // entry without one counts as 1, and only the first entry
                                        // starting with the trade string is read.
                                        if (trade.startsWith(tradeSerialized)) {
                                            String[] parts = trade.split("->");
                                            tradeAmount = parts.length > 3 ? Integer.parseInt(parts[3]) : 1;
                                            break;
                                        }
                                    }
                                }

                                // The check comes before the increment, so a limit of 3 allows the
                                // 1st through 3rd trade and blocks the 4th. A shift-click counts
                                // every trade it makes, and is blocked when they would pass the
                                // limit.
                                int trades = VillagerTradeUtils.countClickTrades(event.isShiftClick(), merchantInventory, recipe, cost1, cost2);
                                // With 2 trades recorded, limit 3 and a single click, 2 + 1 = 3
                                // passes; a shift-click worth 2 trades gives 4 and is blocked.
                                if (tradeAmount + trades > perPlayerLimit) {
                                    Functions.SendRedActionBar(player, "You've hit the trade limit for this trade (" + tradeAmount + "/" + perPlayerLimit + ")");
                                    event.setCancelled(true);
                                    return;
                                }

                                if (playerTrades == null) {
                                    playerTrades = new ArrayList<>();
                                }

                                // Each entry starting with the trade string is removed before the
                                // new total is appended, keeping one entry per trade; e.g. a
                                // stored count of 2 plus 1 trade is saved ending in "->3".
                                boolean tradeExists = playerTrades.removeIf(trade -> trade.startsWith(tradeSerialized));
                                playerTrades.add(tradeSerialized + "->" + (tradeExists ? tradeAmount + trades : trades));
                                SavePlayerData.setPlayerTrades(playerUUID, playerTrades);
                            }
                        }
                    }
                }

                // Recipes matching neither list get the global default vanilla cooldown, if it is
                // positive.
                if (!isVanillaTrade && !isCustomTrade) {
                    int defaultCooldown = TradeManager_2.Settings.getInteger(TradeManager_2.GlobalDefaultModule.VANILLA_TRADES_DEFAULT_COOLDOWN.getKey());
                    if (defaultCooldown > 0) {
                        data.set(key, PersistentDataType.LONG, System.currentTimeMillis() + (defaultCooldown * 1000L));
                    }
                }
            }
        }
    }

    /**
     * Compares a recipe's ingredients with a custom trade's costs; a two-cost trade matches in
     * either order, e.g. ingredients [emerald, book] match costs (book, emerald).
     */
    private boolean ingredientsMatch(List<ItemStack> ingredients, ItemStack cost1, ItemStack cost2) {
        if (isEmptySlot(cost2)) {
            return ingredients.size() == 1 && ingredients.getFirst().isSimilar(cost1);
        } else {
            return ingredients.size() == 2 &&
                    ((ingredients.get(0).isSimilar(cost1) && ingredients.get(1).isSimilar(cost2)) ||
                            (ingredients.get(0).isSimilar(cost2) && ingredients.get(1).isSimilar(cost1)));
        }
    }

    /**
     * An empty slot is null or the placeholder item: a barrier whose display name is red "EMPTY
     * SLOT".
     */
    private boolean isEmptySlot(ItemStack item) {
        return item == null || (XMaterial.matchXMaterial(item) == XMaterial.BARRIER && (ChatColor.RED + "EMPTY SLOT").equals(item.getItemMeta().getDisplayName()));
    }
}
