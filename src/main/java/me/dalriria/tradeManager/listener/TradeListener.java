/*
 * Adjusts merchant trades on a Bukkit server from the plugin's settings, through three event
 * handlers. When a villager or wandering trader is about to gain a trade, onPrepareMerchantRecipes
 * may cancel it as disabled, rolls and adds configured custom trades, and removes the per-recipe
 * cooldown timestamps kept in the entity's persistent data. When a player clicks the result slot
 * of a merchant screen, onInventoryClick enforces trading hours, disabled trades, money-trade
 * interception, those cooldowns and per-player limits for custom trades, then writes new cooldown
 * timestamps and usage counts. When a player selects a villager trade whose first ingredient
 * carries a money value, onPlayerClickTrade opens a separate menu one tick later. The cooldown
 * keys link the handlers: each one is the shared prefix plus the recipe's position in the
 * merchant's list.
 */
package me.dalriria.tradeManager.listener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.cryptomorin.xseries.XMaterial;

import me.dalriria.tradeManager.gui.TradeMenuFinder;
import me.dalriria.tradeManager.TradeManager_2;
import me.dalriria.tradeManager.TradeManager_2.ConfigKey;
import me.dalriria.tradeManager.TradeManager_2.GlobalDefaultModule;
import me.dalriria.tradeManager.TradeManager_2.SettingsModule;
import me.dalriria.tradeManager.data.VillagerTradeUtils;
import me.dalriria.tradeManager.storage.SavePlayerData;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.TradeSelectEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Registered as a Bukkit Listener and holds no per-instance state; everything it reads comes from
 * the shared Settings and from the merchant entity's persistent data container.
 */
public class TradeListener implements Listener {

    /**
     * Prefix for the persistent-data keys that hold a trade's cooldown end time in epoch
     * milliseconds; the recipe's index in the merchant's list is appended to it.
     */
    public static final String TRADE_COOLDOWN_KEY = "trademanager_tradeCooldown_";

    /**
     * Runs each time a villager or wandering trader is about to gain a trade. Cancelling the event
     * only keeps that one offered recipe off the merchant, while custom trades are written
     * straight into the recipe list with setRecipes, so the offered trade can be dropped while
     * custom trades are still added.
     */
    @EventHandler
    public void onPrepareMerchantRecipes(VillagerAcquireTradeEvent event) throws IOException {
        Villager villager = null;
        WanderingTrader wanderingTrader = null;
        // Any other AbstractVillager type ends the handler at once; the profession string selects
        // the "Villager-Trades.<profession>" config section, and all wandering traders share the
        // fixed "Wandering-Trader" section.
        AbstractVillager abstractVillager = event.getEntity();
        String profession;

        if (abstractVillager instanceof Villager) {
            villager = (Villager) abstractVillager;
            profession = VillagerTradeUtils.normalizeProfession(villager.getProfession().toString());
        } else if (abstractVillager instanceof WanderingTrader) {
            wanderingTrader = (WanderingTrader) abstractVillager;
            profession = "Wandering-Trader";
        } else {
            return;
        }

        // Exactly one of villager and wanderingTrader is non-null at this point, so this reads the
        // world from whichever was set.
        String world = (villager != null) ? villager.getWorld().getName() : wanderingTrader.getWorld().getName();

        // Check if the world is disabled
        List<String> disabledWorlds = TradeManager_2.Settings.getStringList(SettingsModule.SETTINGS_DISABLED_WORLDS.getKey());
        if (disabledWorlds.contains(world)) {
            return; // Exit early if the world is disabled
        }

        // Disabled trades are filtered here only when disabled items are not to be displayed;
        // otherwise they stay offered and the click handler blocks them instead.
        if (!TradeManager_2.Settings.getBoolean(SettingsModule.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey())) {
            MerchantRecipe recipe = event.getRecipe();
            // The second ingredient counts only when present and not air, so a one-ingredient
            // recipe and one padded with air serialize to the same key.
            ItemStack buyItem1 = recipe.getIngredients().get(0);
            ItemStack buyItem2 = null;
            if (recipe.getIngredients().size() > 1) {
                ItemStack possibleBuyItem2 = recipe.getIngredients().get(1);
                if (possibleBuyItem2 != null && possibleBuyItem2.getType() != XMaterial.AIR.parseMaterial()) {
                    buyItem2 = possibleBuyItem2;
                }
            }
            ItemStack sellItem = recipe.getResult();

            try {
                String tradeKey = VillagerTradeUtils.serializeTrade(buyItem1, buyItem2, sellItem);
                List<String> disabledTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + profession + ".Disabled-Trades");

                // Check if the trade is disabled
                if (disabledTrades.contains(tradeKey) || VillagerTradeUtils.hasMatchingTrade(disabledTrades, sellItem)) {
                    // A trade is dropped either on an exact serialized match of both ingredients
                    // and the result, or when hasMatchingTrade finds an entry for the result item
                    // alone.
                    event.setCancelled(true);
                }
            } catch (IOException e) {
                // The checked IOException from serialization is rethrown unchecked and propagates
                // out of the event handler.
                throw new RuntimeException(e);
            }
        }

        // Handle Custom Trades Logic
        List<String> customTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + profession + ".Custom-Trades");
        // Working copy of the current recipes; new custom trades are appended to it and the whole
        // list is written back afterwards.
        List<MerchantRecipe> recipes = new ArrayList<>(villager != null ? villager.getRecipes() : wanderingTrader.getRecipes());

        if (!customTrades.isEmpty()) {
            // One Random per event; each custom trade entry gets its own independent roll below.
            Random random = new Random();
            // Maps each villager level number to its level name
            Map<Integer, String> levelNameMap = new HashMap<>();
            // Villager levels run 1 to 5; any other level falls back to NOVICE when looked up
            // below.
            levelNameMap.put(1, "NOVICE");
            levelNameMap.put(2, "APPRENTICE");
            levelNameMap.put(3, "JOURNEYMAN");
            levelNameMap.put(4, "EXPERT");
            levelNameMap.put(5, "MASTER");

            for (String customTrade : customTrades) {
                // Every field is parsed from the configured trade string before any filter runs,
                // so entries that are skipped are still parsed each time.
                int chance = VillagerTradeUtils.parseWeight(customTrade);
                int maxUses = VillagerTradeUtils.parseMaxUses(customTrade);
                String levelFromTrade = VillagerTradeUtils.parseTradeLevel(customTrade);
                int expReward = VillagerTradeUtils.parseVillagerExperience(customTrade);
                String biomeFromTrade = VillagerTradeUtils.parseBiome(customTrade);
                String weatherFromTrade = VillagerTradeUtils.parseWeather(customTrade);
                String timeOfDayFromTrade = VillagerTradeUtils.parseTimeOfDay(customTrade);

                // Premium check for weather and time-of-day
                if (VillagerTradeUtils.premiumEnabled) {
                    // Check weather
                    String currentWeather = VillagerTradeUtils.getWeather(abstractVillager);
                    // Weather and time-of-day filters apply only with premium enabled; "ANY"
                    // matches everything and comparisons ignore case, so "rain" matches "RAIN".
                    // Both are read for this merchant at the moment it acquires a trade, not when
                    // a player later trades.
                    if (!weatherFromTrade.equalsIgnoreCase("ANY") && !currentWeather.equalsIgnoreCase(weatherFromTrade)) {
                        continue;
                    }

                    // Check time of day
                    String currentTimeOfDay = VillagerTradeUtils.getTimeOfDay(abstractVillager);
                    if (!timeOfDayFromTrade.equalsIgnoreCase("ANY") && !currentTimeOfDay.equalsIgnoreCase(timeOfDayFromTrade)) {
                        continue;
                    }
                }

                // Check if the custom trade matches the villager's level
                if (villager != null) {
                    // Check biome
                    if (VillagerTradeUtils.premiumEnabled) {
                        // Biome here is the villager type; "ALL", unlike the "ANY" used above,
                        // matches every type. Wandering traders skip both this biome filter and
                        // the level filter.
                        String villagerBiome = villager.getVillagerType().toString().toUpperCase();
                        if (!biomeFromTrade.equalsIgnoreCase("ALL") && !villagerBiome.equalsIgnoreCase(biomeFromTrade)) {
                            continue;
                        }
                    }

                    // Get the name of the villager's level and check if it matches the trade's level
                    int currentVillagerLevel = villager.getVillagerLevel(); // Get the current level of the villager
                    // A custom trade is offered only at the exact level named in its entry: a
                    // level 3 villager maps to JOURNEYMAN and accepts only JOURNEYMAN entries, not
                    // NOVICE or APPRENTICE ones.
                    String currentLevelName = levelNameMap.getOrDefault(currentVillagerLevel, "NOVICE"); // Get the level name associated with the villager's level

                    // Check if the level matches
                    if (!currentLevelName.equalsIgnoreCase(levelFromTrade)) {
                        continue;
                    }
                }

                // Check if the trade chance is greater than 0
                if (chance > 0 && random.nextInt(100) + 1 <= chance) {
                    // Reached only when the roll passes: nextInt(100) + 1 yields 1 to 100, so a
                    // weight of 25 passes on 1 to 25, a 25 percent chance; 100 or more always
                    // passes and zero or less never does.
                    try {
                        ItemStack[] tradeItems = VillagerTradeUtils.parseTradeItemsPadded(customTrade);

                        // Entries that do not yield exactly two ingredient slots and a result are
                        // skipped rather than failing the event.
                        if (tradeItems == null || tradeItems.length != 3) continue;

                        ItemStack buyItem1 = tradeItems[0];
                        ItemStack buyItem2 = tradeItems[1];
                        // An existing recipe counts as a duplicate when its result isSimilar to
                        // sellItem and ingredientsMatch finds the same one or two ingredients in
                        // either order, so a custom trade added by an earlier event is not added
                        // twice.
                        ItemStack sellItem = tradeItems[2];

                        // Check if a trade with the same result and ingredients already exists
                        boolean tradeExists = recipes.stream().anyMatch(existingRecipe ->
                                existingRecipe.getResult().isSimilar(sellItem)
                                        && ingredientsMatch(existingRecipe.getIngredients(), buyItem1, buyItem2)
                        );

                        // If the trade does not exist, create and add it
                        if (!tradeExists) {
                            // Create the new MerchantRecipe for the custom trade
                            MerchantRecipe merchantRecipe = new MerchantRecipe(sellItem, 0, maxUses, true);
                            // The recipe starts with 0 uses, the parsed maxUses and an experience
                            // reward for the player; the second ingredient is added only when it
                            // is neither null nor the EMPTY SLOT placeholder.
                            merchantRecipe.addIngredient(buyItem1);

                            if (buyItem2 != null && !isEmptySlot(buyItem2)) {
                                merchantRecipe.addIngredient(buyItem2);
                            }

                            // Only set villager experience for actual villagers, not wandering traders
                            if (villager != null) {
                                // Villager experience is what the villager gains toward its next
                                // level per use; wandering traders have no levels, so their custom
                                // recipes keep the default.
                                merchantRecipe.setVillagerExperience(expReward);
                                merchantRecipe.setExperienceReward(true);
                            }

                            // Add the new recipe to the list of villager recipes
                            recipes.add(merchantRecipe);
                        }
                    } catch (IOException e) {
                        // Both parse failures are rethrown unchecked, so one unreadable custom
                        // trade entry ends this handler, including the cooldown cleanup below.
                        throw new RuntimeException(e);
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            // Apply the updated recipes to the merchant
            if (villager != null) {
                // The list is written back whenever custom trades are configured, even if no roll
                // succeeded this time.
                villager.setRecipes(recipes);
            } else {
                wanderingTrader.setRecipes(recipes);
            }
        }

        // Logic for "Only Display Custom Trades"
        if (TradeManager_2.Settings.getBoolean(SettingsModule.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey())) {
            // Either the global or the per-profession Only-Display-Custom-Trades switch cancels
            // the offered trade; custom trades added above are unaffected because they were set
            // directly on the merchant.
            event.setCancelled(true);
        }

        // Check for profession-specific Only-Display-Custom-Trades setting
        if (TradeManager_2.Settings.getBoolean("Villager-Trades." + VillagerTradeUtils.normalizeProfession(profession) + ".Only-Display-Custom-Trades")) {
            event.setCancelled(true);
        }

        // Clear stored trade cooldowns for all of the merchant's recipes
        if (villager != null) {
            // Each time the merchant gains a trade, stored cooldowns for indices 0 up to its
            // recipe count minus one are removed, so cooldowns last only until the next trade
            // acquisition.
            PersistentDataContainer container = villager.getPersistentDataContainer();
            // Read after setRecipes above, so the count includes any custom trades just added.
            int totalTrades = villager.getRecipes().size();
            for (int i = 0; i < totalTrades; i++) {
                NamespacedKey key = new NamespacedKey(TradeManager_2.getPlugin(), TRADE_COOLDOWN_KEY + i);
                if (container.has(key, PersistentDataType.LONG)) {
                    container.remove(key);
                }
            }
        } else if (wanderingTrader != null) {
            // Same cleanup as for villagers, against the wandering trader's own data container.
            PersistentDataContainer container = wanderingTrader.getPersistentDataContainer();
            int totalTrades = wanderingTrader.getRecipes().size();
            for (int i = 0; i < totalTrades; i++) {
                NamespacedKey key = new NamespacedKey(TradeManager_2.getPlugin(), TRADE_COOLDOWN_KEY + i);
                if (container.has(key, PersistentDataType.LONG)) {
                    container.remove(key);
                }
            }
        }
    }

    /**
     * Runs on every inventory click but acts only on the result slot of a merchant screen with a
     * recipe selected. Each check that blocks cancels the click and returns, so the order matters:
     * trading hours, disabled trades, money trades, an active cooldown, then the per-player limit,
     * after which new cooldowns and counts are recorded on the click itself.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) throws IOException {
        InventoryView inventoryView = event.getView();
        Player player = (Player) event.getWhoClicked();

        if (inventoryView.getTopInventory() instanceof MerchantInventory merchantInventory) {
            if (event.getSlotType() == InventoryType.SlotType.RESULT) {
                MerchantRecipe selectedRecipe = merchantInventory.getSelectedRecipe();

                if (selectedRecipe != null) {

                    // Restricted Trading Hours Logic
                    if (TradeManager_2.Settings.getBoolean(SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS.getKey())) {
                        // The setting is "start-end" in world ticks, compared with the clicking
                        // player's world time, and both ends are inclusive: with "1000-13000",
                        // times 1000 and 13000 allow trading while 500 or 13001 are blocked. A
                        // missing value or one without a dash returns here and skips every later
                        // check.
                        String times = TradeManager_2.Settings.getString(SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getKey());
                        if (times == null || !times.contains("-")) { return; }
                        String[] timeParts = times.split("-");
                        long startTime = Long.parseLong(timeParts[0].trim());
                        long endTime = Long.parseLong(timeParts[1].trim());
                        long currentTime = player.getWorld().getTime();

                        if (currentTime < startTime || currentTime > endTime) {
                            // Send a random message from the RANDOM_MESSAGE list
                            List<String> messages = TradeManager_2.Settings.getStringList(SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_RANDOM_MESSAGE.getKey());
                            if (!messages.isEmpty()) {
                                // One message is picked at random per blocked click; with an empty
                                // list the TIME_OF_DAY_DISABLED_TRADE message is used.
                                String randomMessage = messages.get(new Random().nextInt(messages.size()));
                                VillagerTradeUtils.sendError(player, randomMessage);
                            } else {
                                VillagerTradeUtils.sendError(player, TradeManager_2.Settings.getString(ConfigKey.TIME_OF_DAY_DISABLED_TRADE.path()));
                            }

                            event.setCancelled(true);
                            return;
                        }
                    }

                    // Same ingredient reading as the acquire handler, so both handlers pass
                    // identical arguments to serializeTrade for the same recipe.
                    ItemStack buyItem1 = selectedRecipe.getIngredients().get(0);
                    ItemStack buyItem2 = null;
                    if (selectedRecipe.getIngredients().size() > 1) {
                        ItemStack possibleBuyItem2 = selectedRecipe.getIngredients().get(1);
                        if (possibleBuyItem2 != null && possibleBuyItem2.getType() != XMaterial.AIR.parseMaterial()) {
                            buyItem2 = possibleBuyItem2;
                        }
                    }
                    ItemStack sellItem = selectedRecipe.getResult();

                    // Determine if the inventory belongs to a merchant
                    if (inventoryView.getTopInventory().getHolder() instanceof Merchant merchant) { // applies to wanderers too
                        // Villagers use their normalized profession; any other merchant, including
                        // a wandering trader, uses the "Wandering-Trader" section.
                        String profession = (merchant instanceof Villager villager) ? VillagerTradeUtils.normalizeProfession(villager.getProfession().toString()) : "Wandering-Trader";

                        // Check if the trade is disabled
                        List<String> disabledTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + profession + ".Disabled-Trades");
                        // Blocks the trade when either the full key or the result-only key,
                        // serialized with both ingredients null, is listed, so a disabled trade
                        // still shown in the list cannot be completed.
                        if (disabledTrades != null && (disabledTrades.contains(VillagerTradeUtils.serializeTrade(buyItem1, buyItem2, sellItem)) || disabledTrades.contains(VillagerTradeUtils.serializeTrade(null, null, sellItem)))) { // Check both with and without ingredients
                            List<String> disabledMessages = TradeManager_2.Settings.getStringList("Villager-Trades." + profession + ".Disabled-Messages");
                            String randomMessage = !disabledMessages.isEmpty()
                                ? disabledMessages.get(new Random().nextInt(disabledMessages.size()))
                                : "This trade is disabled."; // Fallback
                            VillagerTradeUtils.sendError(player, randomMessage);
                            event.setCancelled(true);
                            return; // Exit early
                        }

                        // Check for native trades
                        List<String> nativeOverrides = TradeManager_2.Settings.getStringList("Villager-Trade-Stock." + profession + ".Overrides");
                        // Overrides live under "Villager-Trade-Stock" and custom trades under
                        // "Villager-Trades"; a trade may match both lists, and each then applies
                        // its own cooldown below.
                        List<String> customTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + profession + ".Custom-Trades");

                        // Check Native/Custom Trade classification
                        boolean isNativeTrade = VillagerTradeUtils.findMatchingTrade(nativeOverrides, buyItem1, buyItem2, sellItem) != null ||
                                VillagerTradeUtils.findTradeSettings(nativeOverrides, sellItem) != null;

                        // A trade is native when an override matches it fully or by result alone,
                        // and custom when findCustomTrade matches it; the same lookups run again
                        // below to fetch the matching entry.
                        boolean isCustomTrade = VillagerTradeUtils.findCustomTrade(customTrades, buyItem1, buyItem2, sellItem) != null;

                        // Intercept money trade
                        if (isCustomTrade && VillagerTradeUtils.getMoneyValue(buyItem1) != null) {
                            // Custom trades priced in money are refused in the normal merchant
                            // screen; on villagers such trades are the ones onPlayerClickTrade
                            // sends to a separate menu.
                            VillagerTradeUtils.sendError(player, TradeManager_2.Settings.getString(ConfigKey.MONEY_TRADE.path()));
                            event.setCancelled(true);
                            return;
                        }

                        // Cooldowns are stored per recipe position, matching the keys cleared in
                        // the acquire handler; indexOf relies on MerchantRecipe equality to find
                        // the selected recipe in the merchant's list.
                        int recipeIndex = merchant.getRecipes().indexOf(selectedRecipe);
                        NamespacedKey tradeCooldownKey = new NamespacedKey(TradeManager_2.getPlugin(), TRADE_COOLDOWN_KEY + recipeIndex);
                        // The holder is a villager or wandering trader, both living entities, so
                        // the timestamps live in that entity's persistent data.
                        PersistentDataContainer container = ((LivingEntity) merchant).getPersistentDataContainer();

                        // Check trade cooldown logic
                        if (container.has(tradeCooldownKey, PersistentDataType.LONG)) {
                            // The stored value is an end time in epoch milliseconds; once it has
                            // passed, the key stays but no longer blocks, and a later trade
                            // overwrites it.
                            long cooldownTimestamp = container.get(tradeCooldownKey, PersistentDataType.LONG);
                            long currentTime = System.currentTimeMillis();

                            // Block the player from trading if the cooldown hasn't expired
                            if (currentTime < cooldownTimestamp) {
                                // Leave sold-out trades to the default handling
                                if (selectedRecipe.getUses() >= selectedRecipe.getMaxUses()) { return; }

                                // Block player from trading if the cooldown hasn't expired
                                long timeLeft = (cooldownTimestamp - currentTime) / 1000;
                                // Remaining time is truncated to whole seconds: 4,900 ms left
                                // shows as 4, and 900 ms left shows as 0.
                                String message = TradeManager_2.Settings.getString(ConfigKey.TRADE_COOLDOWN.path()).replace("{seconds}", String.valueOf(timeLeft));
                                VillagerTradeUtils.sendError(player, message);
                                event.setCancelled(true); // Block the trade
                                return; // Exit early
                            }
                        }

                        // Apply Native/Custom Trade Cooldown
                        if (isNativeTrade || isCustomTrade) {
                            // Native cooldowns prefer the full ingredient-and-result match; only
                            // when none exists does the result-only settings map supply
                            // "tradeCooldown", whose default of 0 sets nothing.
                            if (isNativeTrade) {
                                // Similar logic for native trades
                                String matchingTrade = VillagerTradeUtils.findMatchingTrade(nativeOverrides, buyItem1, buyItem2, sellItem);
                                if (matchingTrade != null) {
                                    int tradeCooldown = VillagerTradeUtils.parseTradeCooldown(matchingTrade);
                                    if (tradeCooldown > 0) {
                                        // The 1000L makes the multiplication long: a cooldown of
                                        // 30 stores the current time plus 30,000 ms.
                                        long cooldownTimestamp = System.currentTimeMillis() + (tradeCooldown * 1000L);
                                        container.set(tradeCooldownKey, PersistentDataType.LONG, cooldownTimestamp);
                                    }
                                } else {
                                    // Handle Settings-only cooldowns
                                    Map<String, Integer> tradeSettings = VillagerTradeUtils.findTradeSettings(nativeOverrides, sellItem);
                                    if (tradeSettings != null) {
                                        int tradeCooldown = tradeSettings.getOrDefault("tradeCooldown", 0);
                                        if (tradeCooldown > 0) {
                                            long cooldownTimestamp = System.currentTimeMillis() + (tradeCooldown * 1000L);
                                            container.set(tradeCooldownKey, PersistentDataType.LONG, cooldownTimestamp);
                                        }
                                    }
                                }
                            }

                            if (isCustomTrade) {
                                String matchingTrade = VillagerTradeUtils.findCustomTrade(customTrades, buyItem1, buyItem2, sellItem);
                                if (matchingTrade != null) {
                                    // The custom cooldown is written after any native one, so when
                                    // both lists match and this value is positive, it replaces the
                                    // native timestamp under the same key.
                                    int tradeCooldown = VillagerTradeUtils.parseCustomTradeCooldown(matchingTrade);
                                    if (tradeCooldown > 0) {
                                        long cooldownTimestamp = System.currentTimeMillis() + (tradeCooldown * 1000L);
                                        container.set(tradeCooldownKey, PersistentDataType.LONG, cooldownTimestamp);
                                    }

                                    // Check Trade Limit for custom trades
                                    UUID playerUUID = player.getUniqueId();
                                    // serializeTradeEntry builds the prefix that identifies this
                                    // trade among the player's stored usage entries.
                                    String tradeKey = VillagerTradeUtils.serializeTradeEntry(buyItem1, buyItem2, sellItem);
                                    // Zero or less means the trade is unlimited and no usage is
                                    // recorded.
                                    int tradeLimit = VillagerTradeUtils.parsePerPlayerLimit(matchingTrade);
                                    if (tradeLimit > 0) {
                                        // The player's full usage list is loaded for each click on
                                        // a limited trade and handed back whole when saved below.
                                        List<String> tradeUsage = SavePlayerData.getPlayerTradesSync(playerUUID);
                                        int tradeCount = 0;

                                        if (tradeUsage != null) {
                                            for (String usage : tradeUsage) {
                                                // The first entry starting with the key wins; its
                                                // count is the fourth "->" field, and an entry with
                                                // three or fewer fields counts as one trade.
                                                if (usage.startsWith(tradeKey)) {
                                                    String[] parts = usage.split("->");
                                                    tradeCount = parts.length > 3 ? Integer.parseInt(parts[3]) : 1;
                                                    break;
                                                }
                                            }
                                        }

                                        // The check runs before the increment. With a limit of 3,
                                        // clicks at counts 0, 1 and 2 pass and store 1, 2 and 3.
                                        // The next click sees 3 and is blocked. A shift-click counts
                                        // every trade it makes, and is blocked when they would pass
                                        // the limit.
                                        int trades = VillagerTradeUtils.countClickTrades(event.isShiftClick(), merchantInventory, selectedRecipe, buyItem1, buyItem2);
                                        // The message shows the count stored before this click,
                                        // not the total the click would reach.
                                        if (tradeCount + trades > tradeLimit) {
                                            String message = TradeManager_2.Settings.getString(ConfigKey.TRADE_LIMIT.path())
                                                    .replace("{amount}", String.valueOf(tradeCount))
                                                    .replace("{limit}", String.valueOf(tradeLimit));
                                            VillagerTradeUtils.sendError(player, message);
                                            event.setCancelled(true); // Block the trade
                                            return;
                                        }

                                        // Increment the trade count
                                        if (tradeUsage == null) {
                                            // A player with no stored usage starts from an empty
                                            // list.
                                            tradeUsage = new ArrayList<>();
                                        }

                                        // The old entry is replaced rather than duplicated; when
                                        // none existed, the count is just this click's trades.
                                        // With 2 stored and a click worth 1 trade, the new entry
                                        // ends in "->3".
                                        boolean updated = tradeUsage.removeIf(usage -> usage.startsWith(tradeKey));
                                        tradeCount = updated ? tradeCount + trades : trades;

                                        tradeUsage.add(tradeKey + "->" + tradeCount);
                                        // Entries for other trades are passed back unchanged with
                                        // the updated one.
                                        SavePlayerData.setPlayerTrades(playerUUID, tradeUsage);
                                    }
                                }
                            }
                        } else {
                            // Apply Vanilla Trade Cooldown
                            int cooldownSeconds = TradeManager_2.Settings.getInteger(GlobalDefaultModule.VANILLA_TRADES_DEFAULT_COOLDOWN.getKey());
                            // Trades matching neither list use the global vanilla default; zero or
                            // less leaves no cooldown.
                            if (cooldownSeconds > 0) {
                                long cooldownTimestamp = System.currentTimeMillis() + (cooldownSeconds * 1000L);
                                container.set(tradeCooldownKey, PersistentDataType.LONG, cooldownTimestamp);
                            }
                        }
                    }
                }
            }
        }
    }

    // Open money gui
    @EventHandler
    public void onPlayerClickTrade(TradeSelectEvent event) {
        // Fires when a player picks a trade from the merchant's list; only villagers are handled,
        // so money trades on wandering traders never open the menu. Everything after the player
        // check runs in a task scheduled one tick later.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        if (event.getInventory().getMerchant() instanceof Villager villager) {
            // Delay opening inventory manually
            Bukkit.getScheduler().runTaskLater(TradeManager_2.getPlugin(), () -> {
                // The index is read when the task runs, not when the event fired, and is checked
                // against the villager's current recipe count before use.
                int selectedIndex = event.getInventory().getSelectedRecipeIndex(); // Get the selected trade
                if (selectedIndex < 0 || selectedIndex >= villager.getRecipeCount()) return; // Invalid recipe index

                MerchantRecipe selectedRecipe = villager.getRecipe(selectedIndex);
                if (selectedRecipe == null) return; // Safety check

                // A recipe with no ingredients or no result is ignored.
                ItemStack buyItem1 = !selectedRecipe.getIngredients().isEmpty() ? selectedRecipe.getIngredients().get(0) : null;
                ItemStack sellItem = selectedRecipe.getResult();

                if (buyItem1 == null || sellItem == null) return;

                // Get the "worth" of the trade item, to determine if it's a money trade
                Integer worth = VillagerTradeUtils.getMoneyValue(buyItem1);
                // A non-null worth from the first ingredient marks a money trade; any other trade
                // stays in the normal merchant screen, where onInventoryClick applies.
                if (worth == null) return; // Not a money trade

                // Handle sold-out money trades
                if (selectedRecipe.getUses() >= selectedRecipe.getMaxUses()) {
                    // A sold-out money trade gets the out-of-stock message instead of the menu.
                    VillagerTradeUtils.sendError(player, TradeManager_2.Settings.getString(ConfigKey.TRADE_OUT_OF_STOCK.path()));
                    event.setCancelled(true);
                    return;
                }

                // Open the trade GUI
                TradeMenuFinder.createMenu(player, selectedRecipe, villager, worth).open(player);
            }, 1L);
        }
    }

    // func to compare recipe and custom config trades
    private boolean ingredientsMatch(List<ItemStack> existingIngredients, ItemStack buyItem1, ItemStack buyItem2) {
        // Check if the second ingredient is an empty slot (null or an empty-slot barrier)
        if (isEmptySlot(buyItem2)) {
            // If the second item is empty, only compare the first item
            return existingIngredients.size() == 1 && existingIngredients.getFirst().isSimilar(buyItem1);
        }

        // Both buyItem1 and buyItem2 are meaningful, so compare them fully
        return existingIngredients.size() == 2 &&
                ((existingIngredients.get(0).isSimilar(buyItem1) && existingIngredients.get(1).isSimilar(buyItem2)) ||
                        (existingIngredients.get(0).isSimilar(buyItem2) && existingIngredients.get(1).isSimilar(buyItem1)));
    }

    // Helper function to identify empty slots
    private boolean isEmptySlot(ItemStack item) {
        // True for null or the placeholder item, a barrier whose display name is exactly red
        // "EMPTY SLOT"; any other barrier counts as a real ingredient.
        return item == null ||
                (XMaterial.matchXMaterial(item) == XMaterial.BARRIER &&
                        (ChatColor.RED + "EMPTY SLOT").equals(item.getItemMeta().getDisplayName()));
    }

}
