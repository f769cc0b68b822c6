/*
 * Listens for villager career changes and for right-clicks on villagers and wandering traders, and
 * rewrites each merchant's trade list from TradeManager_2.Settings. A career change clears the two
 * currency keys stored on the entity, so the next right-click treats emerald as the last currency.
 * A right-click outside the disabled worlds runs fixed steps in order: currency swap,
 * enchanted-trade removal, max-stock overrides, the custom-only filter, the disabled-trade filter
 * and, last, the trading-hours check that may cancel the click. Each step reads the merchant's
 * current recipes, so it sees what the earlier steps wrote back. Every settings path is built from
 * the villager type as its section name.
 */
package me.dalriria.tradeManager.events;

import com.cryptomorin.xseries.XMaterial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.dalriria.tradeManager.TradeManager_2;
import me.dalriria.tradeManager.storage.Functions;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.VillagerCareerChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class InteractEntityEvent implements Listener {

    /**
     * Used only to send MiniMessage action-bar text in sendRandomMessageOrDefault.
     */
    private final BukkitAudiences adventure;

    public InteractEntityEvent(BukkitAudiences adventure) {
        this.adventure = adventure;
    }

    @EventHandler
    public void onVillagerCareerChange(VillagerCareerChangeEvent event) {
        Villager villager = event.getEntity();
        PersistentDataContainer dataContainer = villager.getPersistentDataContainer();

        // These key names must match the ones read and written in replaceEmeraldTradeCurrency, or
        // the reset would not affect the stored currencies.
        NamespacedKey preferredKey = new NamespacedKey(TradeManager_2.getPlugin(), "preferredCurrency");
        NamespacedKey offeredKey = new NamespacedKey(TradeManager_2.getPlugin(), "offeredCurrency");

        // Check if the data exists before attempting to remove it
        if (dataContainer.has(preferredKey, PersistentDataType.STRING)) {
            dataContainer.remove(preferredKey);
        }

        if (dataContainer.has(offeredKey, PersistentDataType.STRING)) {
            dataContainer.remove(offeredKey);
        }
    }

    @EventHandler
    public void onPlayerRightClickEntity(PlayerInteractEntityEvent event) throws IOException, ClassNotFoundException {
        Entity clickedEntity = event.getRightClicked();
        Player player = event.getPlayer();

        boolean isVillager = clickedEntity instanceof Villager;
        boolean isWanderingTrader = clickedEntity instanceof WanderingTrader;

        if (!isVillager && !isWanderingTrader) return;

        // The world check uses the player's world; handleRestrictedTradingHours repeats it with
        // the entity's world.
        if (isRestrictedWorld(player.getWorld().getName())) return;

        // This value becomes the section name in every settings path below, so it must match how
        // the configuration names each profession.
        String villagerType = getVillagerType(clickedEntity);

        // Check and replace emerald trade currency if specified in the configuration
        replaceEmeraldTradeCurrency(clickedEntity, villagerType);

        // Remove enchantment trades if enabled for this villager type
        removeEnchantmentTrades(clickedEntity, villagerType);

        // Runs after the currency swap, so override entries are matched against trades that
        // already show the configured currencies.
        applyVanillaTradeSettings(clickedEntity, villagerType);

        if (shouldOnlyDisplayCustomTrades(villagerType)) {
            applyCustomTrades(clickedEntity, villagerType);
        }

        // When displaying disabled items is switched on, disabled trades are left in the list
        // untouched by this listener.
        if (!TradeManager_2.Settings.getBoolean(TradeManager_2.SettingsModule.SETTINGS_DISPLAY_DISABLED_ITEMS.getKey())) {
            applyDisabledTrades(clickedEntity, villagerType);
        }

        if (TradeManager_2.Settings.getBoolean(TradeManager_2.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS.getKey())) {
            handleRestrictedTradingHours(event, clickedEntity, player, isVillager);
        }
    }

    /**
     * The entity remembers which currency it was last converted to, so a config change swaps the
     * old currency to the new one. Emeralds are swapped too, as trades gained since (on a level-up)
     * still cost or pay emeralds. With no stored value, emerald is assumed.
     */
    private void replaceEmeraldTradeCurrency(Entity entity, String villagerType) throws IOException, ClassNotFoundException {
        // Each value is stored as the string from the configuration, which lets the next call
        // compare against exactly what was applied last time.
        NamespacedKey preferredKey = new NamespacedKey(TradeManager_2.getPlugin(), "preferredCurrency");
        NamespacedKey offeredKey = new NamespacedKey(TradeManager_2.getPlugin(), "offeredCurrency");

        PersistentDataContainer dataContainer = entity.getPersistentDataContainer();
        String lastPreferredCurrencyData = dataContainer.get(preferredKey, PersistentDataType.STRING);
        String lastOfferedCurrencyData = dataContainer.get(offeredKey, PersistentDataType.STRING);

        // A missing or empty stored value falls back to a serialized single emerald, which is the
        // state of a fresh merchant or one whose career just changed.
        if (lastPreferredCurrencyData == null || lastPreferredCurrencyData.isEmpty()) {
            assert XMaterial.EMERALD.parseMaterial() != null;
            lastPreferredCurrencyData = Functions.serializeOrUseMaterialNameWithAmount(new ItemStack(XMaterial.EMERALD.parseMaterial()));
        }
        if (lastOfferedCurrencyData == null || lastOfferedCurrencyData.isEmpty()) {
            assert XMaterial.EMERALD.parseMaterial() != null;
            lastOfferedCurrencyData = Functions.serializeOrUseMaterialNameWithAmount(new ItemStack(XMaterial.EMERALD.parseMaterial()));
        }

        ItemStack lastPreferredCurrency = null;
        ItemStack lastOfferedCurrency = null;

        if (lastPreferredCurrencyData != null) {
            lastPreferredCurrency = Functions.deserializeOrCreateItemStackWithAmount(lastPreferredCurrencyData);
        }
        if (lastOfferedCurrencyData != null) {
            lastOfferedCurrency = Functions.deserializeOrCreateItemStackWithAmount(lastOfferedCurrencyData);
        }

        // Either value may be null when the type has no setting; matching ingredients then keep
        // their own item, and the stored key below is left unchanged.
        String currentPreferredCurrencyData = TradeManager_2.Settings.getString("Villager-Trades." + villagerType + ".Preferred-Currency");
        String currentOfferedCurrencyData = TradeManager_2.Settings.getString("Villager-Trades." + villagerType + ".Offered-Currency");

        ItemStack currentPreferredCurrency = null;
        ItemStack currentOfferedCurrency = null;

        if (currentPreferredCurrencyData != null) {
            currentPreferredCurrency = Functions.deserializeOrCreateItemStackWithAmount(currentPreferredCurrencyData);
        }
        if (currentOfferedCurrencyData != null) {
            currentOfferedCurrency = Functions.deserializeOrCreateItemStackWithAmount(currentOfferedCurrencyData);
        }

        List<MerchantRecipe> merchantRecipes = getMerchantRecipes(entity);
        List<MerchantRecipe> updatedRecipes = new ArrayList<>();
        // isSimilar ignores stack size, so this one-item emerald matches emerald stacks of any
        // amount.
        ItemStack emerald = new ItemStack(XMaterial.EMERALD.parseMaterial());

        // Matching custom trades are kept as the same recipe object; every other recipe is
        // rebuilt, copying uses, max uses, experience, price multiplier, demand and special price.
        for (MerchantRecipe recipe : merchantRecipes) {
            // Assumes each recipe has at least one ingredient; a second one is optional and passed
            // as null when absent.
            ItemStack cost1 = recipe.getIngredients().get(0);
            ItemStack cost2 = recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null;
            ItemStack result = recipe.getResult();

            // Check if this trade matches any entry in "Custom-Trades"
            if (Functions.findCustomTrade(TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades"), cost1, cost2, result) != null) {
                // Leave custom trades untouched
                updatedRecipes.add(recipe);
                continue;
            }

            List<ItemStack> ingredients = new ArrayList<>();
            for (ItemStack ingredient : recipe.getIngredients()) {
                // Example: stored preferred currency is diamond and the configuration now says
                // gold. An ingredient of 5 diamonds becomes 5 gold, 3 emeralds also becomes 3
                // gold, and other items are cloned unchanged. The amount always comes from the
                // original ingredient, not from the configured stack.
                if (lastPreferredCurrency != null && (ingredient.isSimilar(lastPreferredCurrency) || ingredient.isSimilar(emerald))) {
                    ItemStack modifiedIngredient = (currentPreferredCurrency != null) ? currentPreferredCurrency.clone() : ingredient.clone();
                    modifiedIngredient.setAmount(ingredient.getAmount()); // Set the amount to match the original
                    ingredients.add(modifiedIngredient);
                } else {
                    ingredients.add(ingredient.clone());
                }
            }

            ItemStack updatedResult = result.clone(); // Start with the original result
            // The result gets the same treatment against the offered currency: for example, 2
            // diamonds in the result becomes 2 of the configured item.
            if (lastOfferedCurrency != null && (result.isSimilar(lastOfferedCurrency) || result.isSimilar(emerald))) {
                updatedResult = (currentOfferedCurrency != null) ? currentOfferedCurrency.clone() : result.clone();
                updatedResult.setAmount(result.getAmount()); // Preserve the original amount
            }

            // Create a new MerchantRecipe with the updated result and carry forward the max uses and current uses
            MerchantRecipe updatedRecipe = new MerchantRecipe(updatedResult, recipe.getMaxUses());
            updatedRecipe.setUses(recipe.getUses()); // Preserve the current uses
            updatedRecipe.setExperienceReward(recipe.hasExperienceReward());
            updatedRecipe.setVillagerExperience(recipe.getVillagerExperience());
            updatedRecipe.setPriceMultiplier(recipe.getPriceMultiplier());
            updatedRecipe.setDemand(recipe.getDemand());
            updatedRecipe.setSpecialPrice(recipe.getSpecialPrice());
            updatedRecipe.setIngredients(ingredients);
            updatedRecipes.add(updatedRecipe);
        }

        updateMerchantRecipes(entity, updatedRecipes);

        // Saving the current values after rewriting means the next right-click converts from these
        // currencies rather than from emerald again.
        if (currentPreferredCurrencyData != null) {
            dataContainer.set(preferredKey, PersistentDataType.STRING, currentPreferredCurrencyData);
        }
        if (currentOfferedCurrencyData != null) {
            dataContainer.set(offeredKey, PersistentDataType.STRING, currentOfferedCurrencyData);
        }
    }

    private void removeEnchantmentTrades(Entity entity, String villagerType) {
        if (!(entity instanceof Merchant merchant)) return;

        // Read from the "Villager-Trade-Stock" section, not "Villager-Trades"; a missing value
        // reads as false here and nothing is removed.
        boolean removeEnchantedTrades = TradeManager_2.Settings.getBoolean("Villager-Trade-Stock." + villagerType + ".Remove-Vanilla-Enchantments");
        if (!removeEnchantedTrades) return;

        List<String> customTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades");
        List<MerchantRecipe> recipes = merchant.getRecipes();
        List<MerchantRecipe> filteredRecipes = new ArrayList<>();

        for (MerchantRecipe recipe : recipes) {
            ItemStack cost1 = recipe.getIngredients().get(0);
            ItemStack cost2 = recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null;
            ItemStack result = recipe.getResult();

            // Skip trades that match entries in "Custom-Trades" to avoid removing them
            if (Functions.findCustomTrade(customTrades, cost1, cost2, result) != null) {
                filteredRecipes.add(recipe);
                continue;
            }

            // A recipe is dropped when any of its two costs or its result carries enchantments or
            // is an enchanted book. Trades that match a custom trade entry are kept even if
            // enchanted.
            boolean hasEnchantments = false;

            // Check cost1 for enchantments or enchanted book
            if (cost1 != null && (cost1.getItemMeta() != null && cost1.getItemMeta().hasEnchants()
                    || XMaterial.matchXMaterial(cost1) == XMaterial.ENCHANTED_BOOK)) {
                hasEnchantments = true;
            }

            // Check cost2 for enchantments or enchanted book
            if (cost2 != null && (cost2.getItemMeta() != null && cost2.getItemMeta().hasEnchants()
                    || XMaterial.matchXMaterial(cost2) == XMaterial.ENCHANTED_BOOK)) {
                hasEnchantments = true;
            }

            // Check result for enchantments or enchanted book
            if (result != null && (result.getItemMeta() != null && result.getItemMeta().hasEnchants()
                    || XMaterial.matchXMaterial(result) == XMaterial.ENCHANTED_BOOK)) {
                hasEnchantments = true;
            }

            // Only keep recipes without enchantments or enchanted books
            if (!hasEnchantments) {
                filteredRecipes.add(recipe);
            }
        }

        // Update the merchant's recipes with the filtered list
        merchant.setRecipes(filteredRecipes);
    }

    /**
     * Sets max uses for each trade. Trades listed under "Overrides" take their configured stock,
     * and a no-cost entry (matched on the result alone) wins over a full serialized entry.
     * Unlisted, non-custom trades take the global default when it is above zero. Example: default
     * 12, an unlisted recipe with 16 max uses becomes 12; a default of 0 leaves it at 16. Custom
     * trades not listed in Overrides keep their own max uses.
     */
    private void applyVanillaTradeSettings(Entity entity, String villagerType) {
        if (!(entity instanceof Merchant merchant)) {
            return;
        }

        List<String> vanillaTrades = TradeManager_2.Settings.getStringList("Villager-Trade-Stock." + villagerType + ".Overrides");
        List<String> customTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades");
        int defaultMaxStock = TradeManager_2.Settings.getInteger(TradeManager_2.GlobalDefaultModule.VANILLA_TRADES_DEFAULT_MAXSTOCK.getKey());
        // The list is a copy, but it holds the same recipe objects, so setMaxUses changes them in
        // place before the list is written back.
        List<MerchantRecipe> recipes = new ArrayList<>(merchant.getRecipes());

        for (MerchantRecipe recipe : recipes) {
            int currentMaxUses = recipe.getMaxUses();
            ItemStack cost1 = recipe.getIngredients().get(0);
            ItemStack cost2 = recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null;
            ItemStack result = recipe.getResult();

            // Check if the trade matches a custom trade or a vanilla trade in the "Overrides" list
            boolean isVanillaTrade = Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result) != null
                    || Functions.findNoCostDisabledVanillaTrade(vanillaTrades, result) != null;
            boolean isCustomTrade = Functions.findCustomTrade(customTrades, cost1, cost2, result) != null;

            // Apply the default max-stock override for any unconfigured vanilla trades
            if (!isCustomTrade && !isVanillaTrade && defaultMaxStock > 0) {
                if (currentMaxUses != defaultMaxStock) { // Only update if different
                    recipe.setMaxUses(defaultMaxStock);
                }
            }

            // Retrieve the maxStock for this trade from the configuration if it's a vanilla trade
            if (isVanillaTrade) {
                if (Functions.findNoCostDisabledVanillaTrade(vanillaTrades, result) != null) {
                    Map<String, Integer> recipeResults = Functions.findNoCostDisabledVanillaTrade(vanillaTrades, result);
                    if (recipeResults != null) {
                        // A no-cost entry without a "maxStock" value sets max uses to 0.
                        int maxStock = recipeResults.getOrDefault("maxStock", 0);
                        if (currentMaxUses != maxStock) { // Only update if different
                            recipe.setMaxUses(maxStock);
                        }
                    }
                } else if (Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result) != null) {
                    String recipeSerialized = Functions.findVanillaSerializedTrade(vanillaTrades, cost1, cost2, result);
                    if (recipeSerialized != null) {
                        int maxStock = Functions.getVanillaMaxStock(recipeSerialized);
                        if (currentMaxUses != maxStock) { // Only update if different
                            recipe.setMaxUses(maxStock);
                        }
                    }
                }
            }
        }

        // Set the updated recipes back to the merchant
        merchant.setRecipes(recipes);
    }

    private String getVillagerType(Entity entity) {
        if (entity instanceof Villager) {
            return Functions.capitalizeFirstLetter(((Villager) entity).getProfession().toString());
        } else if (entity instanceof WanderingTrader) {
            // Wandering traders share one fixed section name, since they have no profession.
            return "Wandering-Trader";
        }
        // Only reached for other entity types, which the right-click handler already filters out.
        return "";
    }

    private boolean shouldOnlyDisplayCustomTrades(String villagerType) {
        // The global setting forces custom-only display for every type; otherwise the per-type
        // flag decides.
        return TradeManager_2.Settings.getBoolean(TradeManager_2.SettingsModule.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey()) ||
                TradeManager_2.Settings.getBoolean("Villager-Trades." + villagerType + ".Only-Display-Custom-Trades");
    }

    private void applyCustomTrades(Entity entity, String villagerType) {
        List<String> serializedCustomTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Custom-Trades");
        List<MerchantRecipe> merchantRecipes = getMerchantRecipes(entity);

        // Keeps only recipes that match an entry in Custom-Trades. A type with an empty list ends
        // up with no trades at all.
        merchantRecipes.removeIf(recipe -> Functions.findCustomTrade(serializedCustomTrades, recipe.getIngredients().get(0),
                recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null, recipe.getResult()) == null);

        updateMerchantRecipes(entity, merchantRecipes);
    }

    private void applyDisabledTrades(Entity entity, String villagerType) {
        List<String> serializedDisabledTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + villagerType + ".Disabled-Trades");
        List<MerchantRecipe> merchantRecipes = getMerchantRecipes(entity);

        // Use removeIf to filter out disabled trades
        merchantRecipes.removeIf(recipe -> isDisabledTrade(serializedDisabledTrades, recipe));

        updateMerchantRecipes(entity, merchantRecipes);
    }

    private void handleRestrictedTradingHours(PlayerInteractEntityEvent event, Entity entity, Player player, boolean isVillager) {
        // Returns early, allowing the trade, when the entity's world is disabled or the current
        // time is inside trading hours.
        if (isRestrictedWorld(entity.getWorld().getName()) || isTradingHours(player)) return;

        if (!TradeManager_2.Settings.getBoolean(TradeManager_2.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey())) {
            return;
        }

        // Villagers with no profession are never blocked, so clicking them behaves as usual.
        if (isVillager && ((Villager) entity).getProfession() == Villager.Profession.NONE) return;

        restrictTrade(event, player, entity, isVillager);
    }

    private void restrictTrade(PlayerInteractEntityEvent event, Player player, Entity entity, boolean isVillager) {
        // Cancelling the interaction keeps the trade window from opening; the head shake and sound
        // only give the player feedback.
        event.setCancelled(true);
        if (isVillager) ((Villager) entity).shakeHead();
        player.playSound(entity.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        sendRandomMessageOrDefault(player);
    }

    /**
     * Returns a copy so callers can filter it with removeIf without touching the merchant's live
     * list until updateMerchantRecipes writes it back.
     */
    private List<MerchantRecipe> getMerchantRecipes(Entity entity) {
        if (entity instanceof Villager) {
            return new ArrayList<>(((Villager) entity).getRecipes());
        } else if (entity instanceof WanderingTrader) {
            return new ArrayList<>(((WanderingTrader) entity).getRecipes());
        }
        return new ArrayList<>();
    }

    private void updateMerchantRecipes(Entity entity, List<MerchantRecipe> recipes) {
        if (entity instanceof Villager villager) {
            // The whole list is replaced, so any recipe left out of the given list is gone from
            // the merchant.
            villager.setRecipes(new ArrayList<>());
            villager.setRecipes(recipes);
        } else if (entity instanceof WanderingTrader trader) {
            trader.setRecipes(new ArrayList<>());
            trader.setRecipes(recipes);
        }
    }

    private boolean isDisabledTrade(List<String> disabledTrades, MerchantRecipe recipe) {
        try {
            String disabledTrade = Functions.getDisabledTradeString(
                    recipe.getIngredients().get(0),
                    recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null,
                    recipe.getResult());
            return disabledTrades.contains(disabledTrade) || Functions.findNoCostDisabledTrade(disabledTrades, recipe.getResult());
        } catch (IOException e) {
            TradeManager_2.log.severe("Failed to serialize trade: " + e.getMessage());
            return false;
        }
    }

    private boolean isRestrictedWorld(String worldName) {
        // The match is case-sensitive and exact on the world name.
        return TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(worldName);
    }

    /**
     * Expects "start-end" in world ticks, both ends inclusive. Example: with "0-12000", time 6000
     * is inside and 13000 is outside. A start above the end matches no time of day. A missing
     * value, or one without a dash, counts as always inside, so nothing is restricted. A
     * non-numeric part throws NumberFormatException out of the event handler.
     */
    private boolean isTradingHours(Player player) {
        String tradingHours = TradeManager_2.Settings.getString(TradeManager_2.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getKey());

        if (tradingHours != null && tradingHours.contains("-")) {
            String[] times = tradingHours.split("-");
            long startTick = Long.parseLong(times[0].trim());
            long endTick = Long.parseLong(times[1].trim());
            long worldTime = player.getWorld().getTime();

            return worldTime >= startTick && worldTime <= endTick;
        }

        return true;
    }

    private void sendRandomMessageOrDefault(Player player) {
        List<String> randomMessages = TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_RANDOM_MESSAGE.getKey());

        if (!randomMessages.isEmpty()) {
            // Each configured line is picked with equal chance and parsed as MiniMessage; an empty
            // list falls back to a fixed red action-bar text.
            String rawMessage = randomMessages.get(new Random().nextInt(randomMessages.size()));
            Component message = MiniMessage.miniMessage().deserialize(rawMessage);
            adventure.player(player).sendActionBar(message);
        } else {
            Functions.SendRedActionBar(player, "Trading is disabled during this time of day.");
        }
    }
}
