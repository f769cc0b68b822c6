package me.dalriria.tradeManager.storage;

import com.cryptomorin.xseries.XMaterial;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.dalriria.tradeManager.TradeManager_2;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class Functions {
    private static final Map<String, String> VILLAGER_HEAD_TEXTURES = new HashMap<>();

    //To define enchantedBookTypes
    private static final Map<String, ItemStack> enchantedBookTypes = new HashMap<>();

    // Statically initialize the map
    static {
        VILLAGER_HEAD_TEXTURES.put("FARMER", "http://textures.minecraft.net/texture/d01e035a3d8d6126072bcbe52a97913ace93552a99995b5d4070d6783a31e909");
        VILLAGER_HEAD_TEXTURES.put("FISHERMAN", "http://textures.minecraft.net/texture/61d644761f706d31c99a593c8d5f7cbbd4372d73fbee8464f482fa6c139d97d4");
        VILLAGER_HEAD_TEXTURES.put("ARMORER", "http://textures.minecraft.net/texture/f522db92f188ebc7713cf35b4cbaed1cfe2642a5986c3bde993f5cfb3727664c");
        VILLAGER_HEAD_TEXTURES.put("BUTCHER", "http://textures.minecraft.net/texture/c6774d2df515eceae9eed291c1b40f94adf71df0ab81c7191402e1a45b3a2087");
        VILLAGER_HEAD_TEXTURES.put("CLERIC", "http://textures.minecraft.net/texture/a8856eaafad96d76fa3b5edd0e3b5f45ee49a3067306ad94df9ab3bd5b2d142d");
        VILLAGER_HEAD_TEXTURES.put("CARTOGRAPHER", "http://textures.minecraft.net/texture/94248dd0680305ad73b214e8c6b00094e27a4ddd8034676921f905130b858bdb");
        VILLAGER_HEAD_TEXTURES.put("FLETCHER", "http://textures.minecraft.net/texture/d831830a7bd3b1ab05beb98dc2f9fc5ea550b3cf649fd94d483da7cd39f7c063");
        VILLAGER_HEAD_TEXTURES.put("LEATHERWORKER", "http://textures.minecraft.net/texture/f76cf8b7378e889395d538e6354a17a3de6b294bb6bf8db9c701951c68d3c0e6");
        VILLAGER_HEAD_TEXTURES.put("LIBRARIAN", "http://textures.minecraft.net/texture/e66a53fc707ce1ff88a576ef40200ce8d49fae4acad1e3b3789c7d1cc1cc541a");
        VILLAGER_HEAD_TEXTURES.put("MASON", "http://textures.minecraft.net/texture/2c02c3ffd5705ab488b305d57ff0168e26de70fd3f739e839661ab947dff37b1");
        VILLAGER_HEAD_TEXTURES.put("NITWIT", "http://textures.minecraft.net/texture/35e799dbfaf98287dfbafce970612c8f075168977aacc30989d34a4a5fcdf429");
        VILLAGER_HEAD_TEXTURES.put("SHEPHERD", "http://textures.minecraft.net/texture/19e04a752596f939f581930414561b175454d45a0506501e7d2488295a5d5de");
        VILLAGER_HEAD_TEXTURES.put("TOOLSMITH", "http://textures.minecraft.net/texture/7dfa07fd1244eb8945f4ededd00426750b77ef5dfbaf03ed775633459ece415a");
        VILLAGER_HEAD_TEXTURES.put("WEAPONSMITH", "http://textures.minecraft.net/texture/5e409b958bc4fe045e95d325e6e97a533137e33fec7042ac027b30bb693a9d42");
        VILLAGER_HEAD_TEXTURES.put("WANDERING_TRADER", "http://textures.minecraft.net/texture/126ae01300c7ea2ac9240dc75b963561bfb54e04cbbca7d4e8fdd9237d203fed");
        VILLAGER_HEAD_TEXTURES.put("DEFAULT", "http://textures.minecraft.net/texture/d14bff1a38c9154e5ec84ce5cf00c58768e068eb42b2d89a6bbd29787590106b");

        // Initialize enchanted book types
        for (Enchantment enchantment : Enchantment.values()) {
            // Levels run from 1 to the enchantment's max level inclusive, so a stored level above
            // the max finds no key here and falls through to the material and Base64 parsing.
            for (int i = 1; i <= enchantment.getMaxLevel(); i++) {
                // Keys take the form ENCHANTMENT_KEY{level}, for example SHARPNESS{3}. This
                // matches what serializeOrUseMaterialNameWithAmount writes for books, so a stored
                // book string resolves back to one of these prebuilt books.
                String key = enchantment.getKey().getKey().toUpperCase() + "{" + i + "}";
                enchantedBookTypes.put(key, createEnchantedBook(enchantment, i));
            }
        }
    }

    public static void removeDisabledTrades(String villagerType, ItemStack[] disabledTrade) {
        // Only two-entry and three-entry trade arrays are accepted. Anything else, including null,
        // leaves every merchant untouched.
        if(disabledTrade == null || disabledTrade.length < 2 || disabledTrade.length > 3) {
            return;
        }

        Bukkit.getWorlds().forEach(world -> {
            // Worlds are matched by name in the disabled-worlds list.
            if (TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(world.getName())) {
                return;
            }

            // Handle villagers
            world.getEntitiesByClass(Villager.class).forEach(villager -> {
                // The profession enum name is compared without regard to case, so "farmer" and
                // "FARMER" both select farmers.
                if (!villager.getProfession().name().equalsIgnoreCase(villagerType))
                    return;

                List<MerchantRecipe> updatedTrades = removeMatchingTrades(villager.getRecipes(), disabledTrade);
                // setRecipes replaces the whole list, so every trade that was kept is carried over
                // in its original order.
                villager.setRecipes(updatedTrades);
            });

            // Handle wandering traders
            world.getEntitiesByClass(WanderingTrader.class).forEach(wanderingTrader -> {
                // Wandering traders are filtered only when the type is exactly "Wandering-Trader",
                // ignoring case. Any profession name skips them.
                if (!"Wandering-Trader".equalsIgnoreCase(villagerType))
                    return;

                List<MerchantRecipe> updatedTrades = removeMatchingTrades(wanderingTrader.getRecipes(), disabledTrade);
                wanderingTrader.setRecipes(updatedTrades);
            });
        });
    }

    /**
     * Removes trades that match the off-sale trade from the provided list.
     *
     * @param trades The current list of trades.
     * @param off_sale_trade The trade to remove.
     * @return The updated list of trades.
     */
    public static List<MerchantRecipe> removeMatchingTrades(List<MerchantRecipe> trades, ItemStack[] off_sale_trade) {
        // A new list is built, so the caller's list is never modified.
        List<MerchantRecipe> filteredTrades = new ArrayList<>();

        for (MerchantRecipe trade : trades) {
            if (!isTradeDisabled(trade, off_sale_trade)) {
                filteredTrades.add(trade);
            }
        }

        return filteredTrades;
    }

    /**
     * Checks if a trade matches the off-sale trade.
     *
     * @param trade The trade to check.
     * @param off_sale_trade The off-sale trade to match against.
     * @return true if the trade matches; false otherwise.
     */
    public static boolean isTradeDisabled(MerchantRecipe trade, ItemStack[] off_sale_trade) {
        ItemStack cost1 = off_sale_trade[0];
        // The array holds either {cost1, result} or {cost1, cost2, result}. The second cost is
        // only read when there are three entries, and the result is always the last entry.
        ItemStack cost2 = off_sale_trade.length > 2 ? off_sale_trade[1] : null;
        ItemStack result = off_sale_trade[off_sale_trade.length - 1];

        // Compare results first as a fail-fast mechanism
        if (!trade.getResult().isSimilar(result)) {
            return false;
        }

        List<ItemStack> ingredients = trade.getIngredients();

        // Minimal requirement: Ensure the trade's first ingredient matches cost1 (an empty cost slot matches any)
        if (ingredients.isEmpty() || (cost1 != null && !ingredients.get(0).isSimilar(cost1))) {
            return false;
        }

        // If cost2 exists, ensure the trade's second ingredient also matches
        return cost2 == null || (ingredients.size() >= 2 && ingredients.get(1).isSimilar(cost2));
    }

    /**
     * Returns true only for "A-B" with A < B. For example "100-200" is true, while "200-100" and
     * "100-100" are false. A missing part or a non-number gives false, and so does a leading minus
     * sign, because "-5-10" splits into an empty first part.
     */
    public static boolean parseTickRange(String tickRange) {
        try {
            // Split the string by the "-" to get two numbers
            String[] parts = tickRange.split("-");

            // Parse the two parts into long integers
            long firstValue = Long.parseLong(parts[0].trim());
            long secondValue = Long.parseLong(parts[1].trim());

            // Check if the values are valid according to the rules
            return firstValue < secondValue;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // Handle any formatting errors or missing parts
            return false;
        }
    }

    /**
     * Splits a given string into lines that are shorter than `maxLength` features.
     *
     * @param label     The string which should be split into lines.
     * @param maxLength The feature count which is allowed for an individual line.
     * @return The list of splitted lines.
     *         Returns an empty list if label is empty.
     */
    public static List<String> splitLore(String label, int maxLength) {
        List<String> lore = new ArrayList<>();
        StringBuilder line = new StringBuilder();

        String[] words = label.split(" ");
        for (String word : words) {
            // The running length includes one trailing space per word already added. Example: "a
            // bb ccc" with maxLength 4 gives "a " (2) + "bb" (2) = 4, which is not over the limit.
            // Then "a bb " (5) + "ccc" goes over, so the result is ["a bb", "ccc"].
            if (line.length() + word.length() > maxLength) {
                lore.add(line.toString().trim());
                line = new StringBuilder();
            }
            line.append(word).append(" ");
        }

        // The last partial line is flushed here. An empty or all-blank label adds nothing.
        if (!line.toString().trim().isEmpty()) {
            lore.add(line.toString().trim());
        }

        return lore;
    }

    /**
     * Sets the provided String `itemName` as the given `ItemMetas` display Name and
     * splits `text` into several lore lines if it exceeds the maximum length.
     *
     * @param itemMeta  The item meta the text should be applied to.
     * @param itemName  The main item name.
     * @param text      The String which should be displayed.
     * @param maxLength The maximum allowed feature count on a line.
     */
    public static void applyMetaWithLore(ItemMeta itemMeta, String itemName, String text, int maxLength) {
        // STEP 1: Setting the display name.
        itemMeta.setDisplayName(itemName);

        // STEP 2: Splitting the text into multiple lines if it is too long.
        List<String> lore = new ArrayList<>();
        // The first lore line is a single space, which shows as a blank spacer under the item
        // name.
        lore.add(" ");
        List<String> splitText = splitLore(text, maxLength);

        // STEP 3: Formatting & adding all lines.
        for (String line : splitText) {
            // Each split line is prefixed with gold separately, because lore colour does not carry
            // over from one line to the next.
            lore.add(ChatColor.GOLD + line);
        }

        itemMeta.setLore(lore);
    }

    public static ItemStack getVillagerHeadItem(String villagerType) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        // If the fresh stack reports no meta, skull meta is requested from the item factory
        // instead.
        if (meta == null) {
            meta = (SkullMeta) Bukkit.getServer().getItemFactory().getItemMeta(Material.PLAYER_HEAD);
        }
        String displayName;
        String skinUrl;

        if (villagerType.equalsIgnoreCase("Wandering-Trader")) {
            displayName = ChatColor.YELLOW + "Wandering Trader";
            skinUrl = VILLAGER_HEAD_TEXTURES.getOrDefault("WANDERING_TRADER", VILLAGER_HEAD_TEXTURES.get("DEFAULT"));
        } else {
            displayName = ChatColor.YELLOW + villagerType + " Villager";
            // Lookup upper-cases the type, so "Farmer" finds the "FARMER" texture. Unknown types
            // fall back to "DEFAULT".
            skinUrl = VILLAGER_HEAD_TEXTURES.getOrDefault(villagerType.toUpperCase(), VILLAGER_HEAD_TEXTURES.get("DEFAULT"));
        }

        meta.setDisplayName(displayName);

        // Set skull texture
        try {
            // A throwaway profile with a random UUID is created just to carry the skin texture.
            // Each call yields a different profile id.
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID());
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(skinUrl));
            profile.setTextures(textures);
            meta.setOwnerProfile(profile);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Unlike isSimilar, this compares amounts too. Two nulls count as a match.
     */
    public static boolean itemsMatch(ItemStack item1, ItemStack item2) {
        // Check if both are null
        if (item1 == null && item2 == null) {
            return true;
        }

        // Check if one is null and the other is not
        if (item1 == null || item2 == null) {
            return false;
        }

        // Check if the materials match
        if (item1.getType() != item2.getType()) {
            return false;
        }

        // Check if the amounts match
        if (item1.getAmount() != item2.getAmount()) {
            return false;
        }

        // Check item metadata (this includes NBT data)
        ItemMeta meta1 = item1.getItemMeta();
        ItemMeta meta2 = item2.getItemMeta();

        // Both metas absent at this point means type and amount already matched, so the items are
        // treated as equal.
        if (meta1 == null && meta2 == null) {
            return true;
        }
        if (meta1 == null || meta2 == null) {
            return false;
        }

        return meta1.equals(meta2);
    }

    public static void returnItemsToPlayer(Player player, ItemStack... items) {
        // Loop through all input items
        for (ItemStack item : items) {
            // Null and air entries are skipped, so callers may pass empty slots directly.
            if (item == null || item.getType() == Material.AIR) {
                continue; // Skip null or AIR items
            }

            // Attempt to add items to the player's inventory
            Map<Integer, ItemStack> leftoverItems = player.getInventory().addItem(item);

            // Drop any items that couldn't be added due to space constraints
            if (!leftoverItems.isEmpty()) {
                World world = player.getWorld();
                Location location = player.getLocation();
                for (ItemStack leftover : leftoverItems.values()) {
                    world.dropItemNaturally(location, leftover);
                }
            }
        }
    }

    public static String capitalizeFirstLetter(String str) {
        if (str == null || str.isEmpty()) {
            return str; // Handle empty or null input
        }
        // The wandering trader keeps the capital letter after the hyphen, matching the
        // "Wandering-Trader" config section. Any other input becomes first letter upper, rest
        // lower, so "FARMER" becomes "Farmer".
        if (str.equalsIgnoreCase("wandering-trader")) {
            return "Wandering-Trader";
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    /**
     * Returns maxStock and tradeCooldown for the first stored vanilla trade whose two costs are
     * both empty slots and whose result matches. Missing numbers default to 0. Returns null when
     * none matches.
     */
    public static Map<String, Integer> findNoCostDisabledVanillaTrade(List<String> disabledVanillaTradeList, ItemStack result) {
        // Loop through all serialized trades in the list
        for (String serializedTrade : disabledVanillaTradeList) {
            try {
                // Deserialize the trade
                Object[] deserializedTrade = deserializeVanillaTrade(serializedTrade);

                if (deserializedTrade == null || deserializedTrade.length < 3) {
                    continue;  // Skip if the trade is invalid or doesn't have enough elements
                }

                ItemStack trade_cost1 = (ItemStack) deserializedTrade[0];
                ItemStack trade_cost2 = (ItemStack) deserializedTrade[1];
                ItemStack trade_result = (ItemStack) deserializedTrade[2];
                int maxStock = 0;
                int tradeCooldown = 0;

                // Check if the deserialized trade has at least 4 elements for maxStock
                if (deserializedTrade.length >= 4) {
                    maxStock = (int) deserializedTrade[3];
                }

                // Check if the deserialized trade has 5 elements for tradeCooldown
                if (deserializedTrade.length >= 5) {
                    tradeCooldown = (int) deserializedTrade[4];
                }

                // Both costs must be empty slots and the result must match
                if (!isEmptySlot(trade_cost1) || !isEmptySlot(trade_cost2) || !areItemsEqual(trade_result, result)) {
                    continue;  // Skip if any of the components don't match
                }

                // If we reach here, we've found the matching trade
                Map<String, Integer> tradeInfo = new HashMap<>();
                tradeInfo.put("maxStock", maxStock);
                tradeInfo.put("tradeCooldown", tradeCooldown);
                return tradeInfo;

            } catch (IOException | ClassNotFoundException e) {
                TradeManager_2.log.severe("Failed to deserialize trade: " + serializedTrade);
            }
        }
        // If no matching trade was found, return null
        return null;
    }

    // Helper function to check if an item is an empty slot barrier
    private static boolean isEmptySlot(ItemStack item) {
        // An empty slot is either null or the red-named barrier from createEmptySlotBarrier. A
        // plain barrier without that exact name does not count.
        return item == null || (item.getType() == Material.BARRIER &&
                (ChatColor.RED + "EMPTY SLOT").equals(item.getItemMeta().getDisplayName()));
    }


    /**
     * Returns the first stored string that matches. With no disabledCost2, the stored second cost
     * is not compared at all.
     */
    public static String findVanillaSerializedTrade(List<String> vanillaTradesList, ItemStack disabledCost1, ItemStack disabledCost2, ItemStack disabledResult) {
        // Loop through all serialized trades in the list
        for (String serializedTrade : vanillaTradesList) {
            try {
                // Deserialize the trade
                Object[] deserializedTrade = deserializeVanillaTrade(serializedTrade);

                // Validate the deserialization (assuming there should be at least 3 components)
                if (deserializedTrade == null || deserializedTrade.length < 3) {
                    continue;  // Skip to the next if deserialization failed or incomplete
                }

                if (disabledCost2 == null) {
                    // Compare the first cost and result if cost2 is null
                    if (areItemsEqual((ItemStack) deserializedTrade[0], disabledCost1) &&
                            areItemsEqual((ItemStack) deserializedTrade[2], disabledResult)) {
                        return serializedTrade; // Found the matching vanilla trade
                    }
                } else {
                    // Compare all components if cost2 is present
                    if (areItemsEqual((ItemStack) deserializedTrade[0], disabledCost1) &&
                            areItemsEqual((ItemStack) deserializedTrade[1], disabledCost2) &&
                            areItemsEqual((ItemStack) deserializedTrade[2], disabledResult)) {
                        return serializedTrade; // Found the matching vanilla trade
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                TradeManager_2.log.severe("Failed to deserialize trade: " + serializedTrade);
            }
        }

        // No matching vanilla trade found
        return null;
    }

    // Method to compare two ItemStacks
    private static boolean areItemsEqual(ItemStack item1, ItemStack item2) {
        // Either side null means no match, even when both are null. isSimilar ignores amounts.
        if (item1 == null || item2 == null) return false;
        return item1.isSimilar(item2);  // Compares type and metadata
    }

    /**
     * Format: cost1->cost2->result->maxStock->cooldown. The maxStock and cooldown fields are
     * optional and default to 0, and the result array always has five entries.
     */
    public static Object[] deserializeVanillaTrade(String encodedTrade) throws IOException, ClassNotFoundException {
        String[] items = encodedTrade.split("->");
        if (items.length < 3) {
            TradeManager_2.log.info("Invalid trade format: " + encodedTrade);
            return null;
        }

        ItemStack cost1, result;
        ItemStack cost2 = null;

        // Decode and deserialize the items (Base64 decoding for ItemStack)
        cost1 = deserializeOrCreateItemStackWithAmount(items[0]);
        if (items[1] == null) {
            items[1] = "EMPTY_SLOT";
        }
        cost2 = deserializeOrCreateItemStackWithAmount(items[1]);
        result = deserializeOrCreateItemStackWithAmount(items[2]);

        // Initialize variables to hold the parsed integers
        int maxStock = 0;
        int tradeCooldown = 0;

        // Parse the first number with error handling
        try {
            // The fourth field, when present, is parsed as maxStock. A non-number gives null
            // rather than an exception.
            if (items.length >= 4) {
                maxStock = Integer.parseInt(items[3]);
            }
        } catch (NumberFormatException e) {
            TradeManager_2.log.severe("Failed to parse integer from serialized trade: " + encodedTrade);
            return null;
        }

        // Parse the second number with error handling
        try {
            if (items.length >= 5) {
                tradeCooldown = Integer.parseInt(items[4]);
            }
        } catch (NumberFormatException e) {
            TradeManager_2.log.severe("Failed to parse integer from serialized trade: " + encodedTrade);
            return null;
        }

        // Handle a trade with a cost and a result but no second cost
        if (cost2 == null || "EMPTY_SLOT".equals(items[1])) {
            cost2 = createEmptySlotBarrier();
        }

        return new Object[]{cost1, cost2, result, maxStock, tradeCooldown};
    }

    public static int getVanillaMaxStock(String serializedTrade) {
        String[] parts = serializedTrade.split("->");

        // Ensure there's a fourth part (maxStock), otherwise return -1
        if (parts.length < 4) {
            TradeManager_2.log.info("Invalid trade format for extracting MaxStock: " + serializedTrade);
            return -1;
        }

        // Parse and return the maxStock as an integer
        try {
            return Integer.parseInt(parts[3]);
        } catch (NumberFormatException e) {
            TradeManager_2.log.severe("Failed to parse MaxStock from serialized trade: " + serializedTrade);
            return -1; // Error value if parsing fails
        }
    }

    public static int getVanillaCooldown(String serializedTrade) {
        // Split the serialized trade string by the "->" delimiter
        String[] parts = serializedTrade.split("->");

        // Ensure there are at least 5 parts, otherwise return 0 (no cooldown)
        if (parts.length < 5) {
            return 0;
        }

        try {
            // Parse the cooldown value as an integer
            return Integer.parseInt(parts[4]);
        } catch (NumberFormatException e) {
            // Handle any parsing errors and log them
            TradeManager_2.log.severe("Failed to parse tradeCooldown from serialized trade: " + serializedTrade);
            return 0;  // Returning 0 as a fallback if the conversion fails
        }
    }

    public static ItemStack[] deserializeDisabledTrade(String encodedTrade) throws IOException, ClassNotFoundException {
        String[] parts = encodedTrade.split("->");

        // Ensure there are exactly 3 parts (cost1, cost2, result)
        if (parts.length != 3) {
            TradeManager_2.log.info("Invalid trade format: " + encodedTrade);
            return null;
        }

        // Decode and deserialize the items (Base64 decoding for ItemStack)
        ItemStack cost1 = deserializeOrCreateItemStackWithAmount(parts[0]);
        ItemStack cost2 = deserializeOrCreateItemStackWithAmount(parts[1]);
        ItemStack result = deserializeOrCreateItemStackWithAmount(parts[2]);

        if (cost2 == null || parts[1].equals("EMPTY_SLOT")) {
            cost2 = createEmptySlotBarrier();
        }

        return new ItemStack[]{cost1, cost2, result};
    }

    /**
     * True only when a stored disabled trade has both costs empty and a result similar to the
     * given item.
     */
    public static boolean findNoCostDisabledTrade(List<String> disabled_trades_list, ItemStack result) {
        // Loop through all serialized trades in the list
        for (String serializedTrade : disabled_trades_list) {
            try {
                // Deserialize the trade using the method that handles Material without amounts
                ItemStack[] deserializedTrade = deserializeDisabledTrade(serializedTrade);

                // Check if the deserialized trade has at least 3 elements
                if (deserializedTrade == null || deserializedTrade.length < 3) {
                    continue;
                }

                ItemStack trade_cost1 = deserializedTrade[0];
                ItemStack trade_cost2 = deserializedTrade[1];
                ItemStack trade_result = deserializedTrade[2];

                // Check if both cost items are empty slots and the result matches the provided argument
                if (!isEmptySlot(trade_cost1) || !isEmptySlot(trade_cost2) || !areItemsEqual(trade_result, result)) {
                    continue;
                }

                // If we reach here, we've found the matching trade
                return true;
            } catch (IOException | ClassNotFoundException e) {
                // Log the error if deserialization fails
                TradeManager_2.log.severe("Failed to deserialize trade: " + serializedTrade);
            }
        }

        // If no matching trade was found, return false
        return false;
    }

    private static ItemStack createEnchantedBook(Enchantment enchantment, int level) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
        if (meta != null) {
            // The third argument true allows levels beyond the normal cap without being rejected.
            meta.addStoredEnchant(enchantment, level, true);
            book.setItemMeta(meta);
        }
        return book;
    }

    // Serialize the ItemStack, including the amount of items
    public static String serializeOrUseMaterialNameWithAmount(ItemStack item) throws IOException {
        // Check if the item is null or has the BARRIER material, and return "EMPTY_SLOT" if so
        if (item == null || item.getType() == XMaterial.BARRIER.parseMaterial()) {
            return "EMPTY_SLOT";
        }

        // If the item is an enchanted book with a single enchant
        if (item.getType() == Material.ENCHANTED_BOOK) {
            EnchantmentStorageMeta meta = (EnchantmentStorageMeta) item.getItemMeta();
            if (meta != null && !meta.getStoredEnchants().isEmpty()) {
                // Only the first stored enchantment is written. A book carrying several
                // enchantments is stored as just that one.
                Map.Entry<Enchantment, Integer> enchantment = meta.getStoredEnchants().entrySet().iterator().next(); // Get the first enchantment
                // The lower-case namespaced key is upper-cased, giving for example "MENDING{1}".
                // This matches the keys built in the static block.
                String enchantmentName = enchantment.getKey().getKey().getKey().toUpperCase(); // Get enchantment name
                int enchantLevel = enchantment.getValue();
                return enchantmentName + "{" + enchantLevel + "}"; // Return in format: ENCHANTMENT{level}
            }
        }

        // Create a basic ItemStack with the same material and amount
        ItemStack basicItem = new ItemStack(item.getType(), item.getAmount());

        // If the item is similar to the basic version, use the material name and amount
        if (item.isSimilar(basicItem)) {
            return item.getType().name() + ":" + item.getAmount(); // Return material name with amount using colon as separator
        } else {
            // If it's not similar, serialize it using Base64
            return Base64ItemStack.encode(item); // Return the Base64 string
        }
    }

    public static ItemStack deserializeOrCreateItemStackWithAmount(String encodedData) throws IOException, ClassNotFoundException {
        // If the encoded data is "EMPTY_SLOT", return a barrier item with the "EMPTY SLOT" name
        if ("EMPTY_SLOT".equals(encodedData)) {
            return createEmptySlotBarrier();
        }

        // Check if the encoded data matches a predefined enchanted book type
        if (enchantedBookTypes.containsKey(encodedData.toUpperCase())) {
            // The cached book instance is returned itself, so changing it changes every later
            // lookup of the same key.
            return enchantedBookTypes.get(encodedData.toUpperCase());
        }

        // Split the encoded data to check if it's a Material name with an amount
        String[] materialData = encodedData.split(":");
        String materialName = materialData[0].toUpperCase();

        // If there's an amount, parse it; otherwise, default to 1
        int amount = materialData.length > 1 ? Integer.parseInt(materialData[1]) : 1;

        try {
            // Use XMaterial to find the correct material even in outdated versions
            XMaterial xMaterial = XMaterial.matchXMaterial(materialName)
                    .orElseThrow(() -> new IllegalArgumentException("Invalid material: " + materialName));

            // Check if the matched material is available in the current version
            Material material = xMaterial.parseMaterial();
            assert material != null;
            return new ItemStack(material, amount);
        } catch (IllegalArgumentException e) {
            try {
                // Try falling back to Material.valueOf() for simple materials like "DIRT"
                Material material = Material.valueOf(materialName);
                return new ItemStack(material, amount);
            } catch (IllegalArgumentException ex) {
                // If both XMaterial and Material.valueOf() fail, decode the Base64 data
                try {
                    return Base64ItemStack.decode(encodedData);
                } catch (IllegalArgumentException | IOException decodeException) {
                    // Log the error and handle it
                    TradeManager_2.log.severe("Failed to decode Base64 data: " + encodedData);
                    // Decode failures are logged and then rethrown, so callers' catch blocks see
                    // them too.
                    throw decodeException;
                }
            }
        }
    }


    /**
     * Produces the three-field disabled-trade form that deserializeDisabledTrade reads. A null
     * cost becomes EMPTY_SLOT.
     */
    public static String getDisabledTradeString(ItemStack cost1, ItemStack cost2, ItemStack result) throws IOException {
        // Serialize costs and result using the custom method that handles Material without amounts
        String cost1Serialized;
        String cost2Serialized;
        String resultSerialized;

        if (cost1 == null) {
            cost1Serialized = "EMPTY_SLOT";
        } else {
            cost1Serialized = serializeOrUseMaterialNameWithAmount(cost1);
        }

        if (cost2 == null) {
            cost2Serialized = "EMPTY_SLOT";
        } else {
            cost2Serialized = serializeOrUseMaterialNameWithAmount(cost2);
        }

        resultSerialized = serializeOrUseMaterialNameWithAmount(result);

        // Return the trade string as cost1->cost2->result
        return cost1Serialized + "->" + cost2Serialized + "->" + resultSerialized;
    }

    public static int getTradeWeight(String serializedTrade) {
        // Split the serialized trade string by the "->" delimiter
        String[] parts = serializedTrade.split("->");

        // Ensure there's a fourth part (trustWeight), otherwise return -1
        if (parts.length < 4) {
            TradeManager_2.log.info("Invalid trade format: " + serializedTrade);
            return -1;
        }

        // Parse and return the trustWeight as an integer
        try {
            return Integer.parseInt(parts[3]);
        } catch (NumberFormatException e) {
            // Handle the case where the value is not a valid integer
            TradeManager_2.log.info("Invalid weight value: " + parts[3]);
            return -1;
        }
    }

    public static int getMaxTradeUses(String serializedTrade) {
        // Split the serialized trade string by the "->" delimiter
        String[] parts = serializedTrade.split("->");

        // Ensure there's a fifth part (maxUses), otherwise return -1
        if (parts.length < 5) {
            TradeManager_2.log.info("Invalid trade format: " + serializedTrade);
            return -1;  // Return -1 if maxUses is not present
        }

        // Parse and return the maxUses as an integer
        try {
            return Integer.parseInt(parts[4]);
        } catch (NumberFormatException e) {
            // Handle the case where the value is not a valid integer
            TradeManager_2.log.info("Invalid max uses value: " + parts[4]);
            return -1;  // Return -1 if the value cannot be parsed into an integer
        }
    }

    // Helper method to extract the cooldown from the serialized trade string
    public static int getCustomTradeCooldown(String serializedTrade) {
        // Split the serialized trade string by the "->" delimiter
        String[] parts = serializedTrade.split("->");

        // Ensure there are at least 6 parts, otherwise return 0 (no cooldown)
        if (parts.length < 6) {
            return 0;
        }

        try {
            // Parse the cooldown value as an integer
            return Integer.parseInt(parts[5]);
        } catch (NumberFormatException e) {
            // Handle any parsing errors and log them
            TradeManager_2.log.severe("Failed to parse tradeCooldown from serialized trade: " + serializedTrade);
            return 0;  // Returning 0 as a fallback if the conversion fails
        }
    }

    public static String getCustomTradeLevel(String serializedTrade) {
        // Split the serialized trade string by the "->" delimiter
        String[] parts = serializedTrade.split("->");

        // Ensure there are at least 7 parts, otherwise return "NOVICE"
        if (parts.length < 7) {
            return "NOVICE";
        }

        // Return the villager level
        return parts[6];
    }

    public static int getCustomTradeExp(String serializedTrade) {
        // Split the serialized trade string by the "->" delimiter
        String[] parts = serializedTrade.split("->");

        // Ensure there are at least 8 parts, otherwise return 1
        if (parts.length < 8) {
            return 1;
        }

        try {
            // Parse the experience value as an integer
            return Integer.parseInt(parts[7]);
        } catch (NumberFormatException e) {
            return 1;  // Returning 1 as a fallback if the conversion fails
        }
    }

    public static int getPerPlayerLimit(String serializedTrade) {
        // Split the serialized trade string by the "->" delimiter
        String[] parts = serializedTrade.split("->");

        // Ensure there are at least 9 parts, otherwise return 0 (no limit)
        if (parts.length < 9) {
            return 0;
        }

        try {
            // Parse the per-player limit as an integer
            return Integer.parseInt(parts[8]);
        } catch (NumberFormatException e) {
            return 0;  // Returning 0 as a fallback if the conversion fails
        }
    }

    public static int getCustomTradeRestockCooldown(String serializedTrade) {
        // Split the serialized trade string by the "->" delimiter
        String[] parts = serializedTrade.split("->");

        // Ensure there are at least 10 parts, otherwise return 0 (no cooldown)
        if (parts.length < 10) {
            return 0;
        }

        try {
            // Parse the cooldown value as an integer
            return Integer.parseInt(parts[9]);
        } catch (NumberFormatException e) {
            return 0;  // Returning 0 as a fallback if the conversion fails
        }
    }

    // Handles and converts an array of three ItemStacks to a string format.
    public static String getTradeString(ItemStack cost1, ItemStack cost2, ItemStack result) throws IOException {
        // Serialize costs and result using the custom method that handles Material without amounts
        String cost1Serialized;
        String cost2Serialized;
        String resultSerialized;

        if (cost1 == null) {
            cost1Serialized = "EMPTY_SLOT";
        } else {
            cost1Serialized = serializeOrUseMaterialNameWithAmount(cost1);
        }

        if (cost2 == null) {
            cost2Serialized = "EMPTY_SLOT";
        } else {
            cost2Serialized = serializeOrUseMaterialNameWithAmount(cost2);
        }

        resultSerialized = serializeOrUseMaterialNameWithAmount(result);

        // Return the trade string as cost1->cost2->result
        return cost1Serialized + "->" + cost2Serialized + "->" + resultSerialized;
    }

    public static ItemStack[] deserializeCustomTrade(String encodedTrade) throws IOException, ClassNotFoundException {
        String[] parts = encodedTrade.split("->");

        // Pad older formats with default values up to 10 parts
        if (parts.length == 5) {
            encodedTrade += "->0->NOVICE->0->0->5";
            parts = encodedTrade.split("->"); // Reevaluate parts
        } else if (parts.length == 6) {
            encodedTrade += "->NOVICE->0->0->5";
            parts = encodedTrade.split("->"); // Reevaluate parts
        } else if (parts.length == 7) {
            encodedTrade += "->0->0->5";
            parts = encodedTrade.split("->"); // Reevaluate parts
        } else if (parts.length == 8) {
            encodedTrade += "->0->5";
            parts = encodedTrade.split("->"); // Reevaluate parts
        } else if (parts.length == 9) {
            encodedTrade += "->10";
            parts = encodedTrade.split("->"); // Reevaluate parts
        }

        // Fewer than five fields, or more than ten, is rejected with null.
        if (parts.length != 10) {
            TradeManager_2.log.info("Invalid trade format: " + encodedTrade);
            return null;
        }

        ItemStack cost1 = deserializeOrCreateItemStackWithAmount(parts[0]);
        ItemStack cost2 = deserializeOrCreateItemStackWithAmount(parts[1]);
        ItemStack result = deserializeOrCreateItemStackWithAmount(parts[2]);

        if (cost2 == null || "EMPTY_SLOT".equals(parts[1])) {
            cost2 = createEmptySlotBarrier();
        }

        // Extract the additional parameters; parsing fails on malformed values
        // These parses throw NumberFormatException on a non-number, which is not caught here or in
        // findCustomTrade. The parsed values are not returned.
        int experience = Integer.parseInt(parts[7]);
        int perPlayerLimit = Integer.parseInt(parts[8]);
        int restockCooldownTime = Integer.parseInt(parts[9]);

        // Return the deserialized trade items
        return new ItemStack[]{cost1, cost2, result};
    }

    /**
     * Writes the full ten-field custom format in the order shown below, which matches the field
     * indexes the getters above read.
     */
    public static String getCustomTradeString(ItemStack cost1, ItemStack cost2, ItemStack result, int trustWeight,
                                              int maxUses, long tradeCooldown, String villagerLevel,
                                              int experience, int perPlayerLimit, int restockCooldownTime) throws IOException {

        // Serialize costs and result using the custom method that handles Material without amounts
        String cost1Serialized = serializeOrUseMaterialNameWithAmount(cost1);
        String cost2Serialized = (cost2 == null) ? "EMPTY_SLOT" : serializeOrUseMaterialNameWithAmount(cost2);
        String resultSerialized = serializeOrUseMaterialNameWithAmount(result);

        // Handle null villagerLevel
        if (villagerLevel == null) {
            villagerLevel = "NOVICE";
        }

        // Return the trade string as cost1->cost2->result->trustWeight->maxUses->tradeCooldown->villagerLevel->experience->perPlayerLimit->restockCooldownTime
        return cost1Serialized + "->" + cost2Serialized + "->" + resultSerialized + "->" + trustWeight + "->" + maxUses
                + "->" + tradeCooldown + "->" + villagerLevel + "->" + experience + "->" + perPlayerLimit + "->" + restockCooldownTime;
    }

    public static String findCustomTrade(List<String> customTradesList, ItemStack disabledCost1, ItemStack disabledCost2, ItemStack disabledResult) {
        // Loop through all serialized trades in the list
        for (String serializedTrade : customTradesList) {
            try {
                // Deserialize the trade
                ItemStack[] deserializedTrade = deserializeCustomTrade(serializedTrade);

                // Validate the deserialization (assuming there should be at least 3 components)
                if (deserializedTrade == null || deserializedTrade.length < 3) {
                    continue;  // Skip to the next if deserialization failed or incomplete
                }

                if (disabledCost2 == null) {
                    // Compare the first cost and result if cost2 is null
                    if (areItemsEqual(deserializedTrade[0], disabledCost1) &&
                            areItemsEqual(deserializedTrade[2], disabledResult)) {
                        return serializedTrade; // Found the matching custom trade
                    }
                } else {
                    // Compare all components if cost2 is present
                    if (areItemsEqual(deserializedTrade[0], disabledCost1) &&
                            areItemsEqual(deserializedTrade[1], disabledCost2) &&
                            areItemsEqual(deserializedTrade[2], disabledResult)) {
                        return serializedTrade; // Found the matching custom trade
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                TradeManager_2.log.severe("Failed to deserialize custom trade: " + serializedTrade);
            }
        }

        // No matching custom trade found
        return null;
    }

    /**
     * The config path uses capitalizeFirstLetter, so for example "farmer" reads
     * "Villager-Trades.Farmer.Custom-Trades".
     */
    public static Boolean VillagerHasCustomTrades(String villagerType) {
        return !TradeManager_2.Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades").isEmpty();
    }

    public static Boolean VillagerHasDisabledTrades(String villagerType) {
        return !TradeManager_2.Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Disabled-Trades").isEmpty();
    }

    private static ItemStack createEmptySlotBarrier() {
        ItemStack barrier = XMaterial.BARRIER.parseItem();

        // Safeguard against null meta
        ItemMeta meta = (barrier != null) ? barrier.getItemMeta() : null;
        if (meta != null) {
            // Set display name as red "EMPTY SLOT"
            meta.setDisplayName(ChatColor.RED + "EMPTY SLOT");
            barrier.setItemMeta(meta);
        }
        return barrier;
    }

    //Logic to handle the conversion to ticks
    public static long convertToTicks(String input) throws IllegalArgumentException {
        long ticks;

        if (input.endsWith("m")) {
            String numPartStr = input.substring(0, input.length() - 1);
            try {
                long minutes = Long.parseLong(numPartStr);
                // There are 20 ticks per second, so "5m" gives 5 × 20 × 60 = 6000 ticks.
                ticks = minutes * 20 * 60; // Convert minutes to ticks
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid number format in input: " + input);
            }
        } else if (input.endsWith("h")) {
            String numPartStr = input.substring(0, input.length() - 1);
            try {
                long hours = Long.parseLong(numPartStr);
                // "2h" gives 2 × 20 × 3600 = 144000 ticks.
                ticks = hours * 20 * 60 * 60; // Convert hours to ticks
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid number format in input: " + input);
            }
        } else if (input.endsWith("s")) {
            String numPartStr = input.substring(0, input.length() - 1);
            try {
                long seconds = Long.parseLong(numPartStr);
                // Seconds below 10 are rejected. This exception is not a NumberFormatException, so
                // it passes the catch and reaches the caller with its own message. "30s" gives 600
                // ticks.
                if (seconds < 10) {
                    throw new IllegalArgumentException("Minimum allowed time is 10 seconds.");
                }
                ticks = seconds * 20; // Convert seconds to ticks
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid number format in input: " + input);
            }
        } else {
            // A bare number with no unit is refused. Suffixes are case-sensitive.
            throw new IllegalArgumentException("Input must end with 's' (seconds), 'm' (minutes), or 'h' (hours).");
        }

        return ticks;
    }

    public static void SendGreenActionBar(Player p, String success_message) {
            Functions.sendActionbar(p, ChatColor.GREEN + success_message);
            Functions.PlaySuccessSoundForPlayer(p);
    }

    public static void SendRedActionBar(Player p, String error_message) {
        Functions.sendActionbar(p, ChatColor.RED + error_message);
        Functions.PlayerFailSoundForPlayer(p);
    }
    public static void PlayClickSoundForPlayer(Player player) {
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
    }

    public static void PlaySuccessSoundForPlayer(Player player) {
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_CELEBRATE, 1f, 1f);
    }

    public static void PlayerFailSoundForPlayer(Player player) {
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
    }

    public static void sendActionbar(Player p, String message) {
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(format(message)));
    }

    public static String format(String arg) {
        // '&' codes such as "&a" are turned into colour codes before sending, so messages can
        // carry their own colours after the green or red prefix.
        return ChatColor.translateAlternateColorCodes('&', arg);
    }
}
