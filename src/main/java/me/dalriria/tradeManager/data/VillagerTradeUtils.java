package me.dalriria.tradeManager.data;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.cryptomorin.xseries.XMaterial;

import me.dalriria.tradeManager.TradeManager_2;
import me.dalriria.tradeManager.storage.Base64ItemStack;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class VillagerTradeUtils {

    private static final Map<String, String> professionSkins = new HashMap<>();
    private static final Map<String, ItemStack> enchantedBookCache = new HashMap<>();
    private static final String moneyKey = "money"; //  Key for vault money value
    public static boolean premiumEnabled = false;

    //  Map of professions to head textures, and a cache of enchanted books keyed by "ENCHANTMENT{level}"
    static {
        professionSkins.put("FARMER", "http://textures.minecraft.net/texture/d01e035a3d8d6126072bcbe52a97913ace93552a99995b5d4070d6783a31e909");
        professionSkins.put("FISHERMAN", "http://textures.minecraft.net/texture/61d644761f706d31c99a593c8d5f7cbbd4372d73fbee8464f482fa6c139d97d4");
        professionSkins.put("ARMORER", "http://textures.minecraft.net/texture/f522db92f188ebc7713cf35b4cbaed1cfe2642a5986c3bde993f5cfb3727664c");
        professionSkins.put("BUTCHER", "http://textures.minecraft.net/texture/c6774d2df515eceae9eed291c1b40f94adf71df0ab81c7191402e1a45b3a2087");
        professionSkins.put("CLERIC", "http://textures.minecraft.net/texture/a8856eaafad96d76fa3b5edd0e3b5f45ee49a3067306ad94df9ab3bd5b2d142d");
        professionSkins.put("CARTOGRAPHER", "http://textures.minecraft.net/texture/94248dd0680305ad73b214e8c6b00094e27a4ddd8034676921f905130b858bdb");
        professionSkins.put("FLETCHER", "http://textures.minecraft.net/texture/d831830a7bd3b1ab05beb98dc2f9fc5ea550b3cf649fd94d483da7cd39f7c063");
        professionSkins.put("LEATHERWORKER", "http://textures.minecraft.net/texture/f76cf8b7378e889395d538e6354a17a3de6b294bb6bf8db9c701951c68d3c0e6");
        professionSkins.put("LIBRARIAN", "http://textures.minecraft.net/texture/e66a53fc707ce1ff88a576ef40200ce8d49fae4acad1e3b3789c7d1cc1cc541a");
        professionSkins.put("MASON", "http://textures.minecraft.net/texture/2c02c3ffd5705ab488b305d57ff0168e26de70fd3f739e839661ab947dff37b1");
        professionSkins.put("NITWIT", "http://textures.minecraft.net/texture/35e799dbfaf98287dfbafce970612c8f075168977aacc30989d34a4a5fcdf429");
        professionSkins.put("SHEPHERD", "http://textures.minecraft.net/texture/19e04a752596f939f581930414561b175454d45a0506501e7d2488295a5d5de");
        professionSkins.put("TOOLSMITH", "http://textures.minecraft.net/texture/7dfa07fd1244eb8945f4ededd00426750b77ef5dfbaf03ed775633459ece415a");
        professionSkins.put("WEAPONSMITH", "http://textures.minecraft.net/texture/5e409b958bc4fe045e95d325e6e97a533137e33fec7042ac027b30bb693a9d42");
        professionSkins.put("WANDERING_TRADER", "http://textures.minecraft.net/texture/126ae01300c7ea2ac9240dc75b963561bfb54e04cbbca7d4e8fdd9237d203fed");
        professionSkins.put("ZOMBIE_VILLAGER", "http://textures.minecraft.net/texture/e5e08a8776c1764c3fe6a6ddd412dfcb87f41331dad479ac96c21df4bf3ac89c");
        professionSkins.put("DEFAULT", "http://textures.minecraft.net/texture/d14bff1a38c9154e5ec84ce5cf00c58768e068eb42b2d89a6bbd29787590106b");

        // Builds one enchanted book per enchantment for every level from 1 to 999, keyed like
        // "SHARPNESS{5}". serializeItem emits the same key shape and deserializeItem looks it up.
        // Levels above 999 miss the cache and fall through to the other parsers.
        for (Enchantment enchantment : Enchantment.values()) {
            for (int level = 1; level <= 999; level++) {
                String key = enchantment.getKey().getKey().toUpperCase() + "{" + level + "}";
                enchantedBookCache.put(key, createEnchantedBook(enchantment, level));
            }
        }
    }

    /**  Removes the given trade from matching villagers in all enabled worlds. **/
    public static void replaceVillagerRecipes(String villager, ItemStack[] tradeRecipe) {
        // Only 2- or 3-element arrays are accepted, matching the layouts that matchesRecipe reads.
        if (tradeRecipe == null || tradeRecipe.length < 2 || tradeRecipe.length > 3) return; //  Invalid trade recipe...

        Bukkit.getWorlds().forEach(world -> {
            if (TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(world.getName())) return;

            // Replace villager trades
            world.getEntitiesByClass(Villager.class).forEach(vil -> {
                if (vil.getProfession().name().equalsIgnoreCase(villager)) {
                    List<MerchantRecipe> updatedRecipes = removeMatchingRecipes(vil.getRecipes(), tradeRecipe);
                    vil.setRecipes(updatedRecipes);
                }
            });

            // Replace wandering trader trades separately
            world.getEntitiesByClass(WanderingTrader.class).forEach(wanderingTrader -> {
                // Wandering traders are only touched when the key is exactly "Wandering-Trader" in
                // any case, the form normalizeProfession produces.
                if ("Wandering-Trader".equalsIgnoreCase(villager)) {
                    List<MerchantRecipe> updatedRecipes = removeMatchingRecipes(wanderingTrader.getRecipes(), tradeRecipe);
                    wanderingTrader.setRecipes(updatedRecipes);
                }
            });
        });
    }

    /**  Returns a list of recipes excluding ones that match the provided trade recipe. **/
    public static List<MerchantRecipe> removeMatchingRecipes(List<MerchantRecipe> recipes, ItemStack[] tradeRecipe) {
        // Builds a new list and leaves the input list unchanged; an empty input gives an empty
        // result.
        List<MerchantRecipe> filteredRecipes = new ArrayList<>();
        for (MerchantRecipe recipe : recipes) {
            if (!matchesRecipe(recipe, tradeRecipe)) {
                filteredRecipes.add(recipe);
            }
        }
        return filteredRecipes;
    }

    /**  Checks if a recipe matches the provided trade recipe. **/
    public static boolean matchesRecipe(MerchantRecipe recipe, ItemStack[] tradeRecipe) {
        // A 2-element array is [ingredient, result], so the result is at index 1 and there is no
        // second ingredient. A 3-element array is [ingredient1, ingredient2, result].
        ItemStack ingredient1 = tradeRecipe[0];
        ItemStack ingredient2 = (tradeRecipe.length > 2) ? tradeRecipe[1] : null;
        ItemStack result = tradeRecipe[tradeRecipe.length - 1];

        //  Check if the result matches
        if (!recipe.getResult().isSimilar(result)) return false;

        //  Check ingredients
        List<ItemStack> ingredients = recipe.getIngredients();
        if (ingredients.isEmpty() || !ingredients.get(0).isSimilar(ingredient1)) {
            return false;
        }

        //  *Only* check second ingredient if there should be one
        if (ingredient2 != null && (ingredients.size() < 2 || !ingredients.get(1).isSimilar(ingredient2))) {
            return false;
        }

        return true;
    }

    /**  Checks if a number range string is valid. **/
    public static boolean isValidRange(String range) {
        try {
            // "5-10" is valid, while "10-5" and "5-5" are not. A leading minus, as in "-5-10",
            // leaves an empty first part and fails to parse. Parts after the second are ignored.
            String[] parts = range.split("-");

            //  The lower bound must be below the upper bound
            if (Long.parseLong(parts[0].trim()) >= Long.parseLong(parts[1].trim())) {
                return false;
            }

        } catch (NumberFormatException e) {
            //  Invalid numbers
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            //  Missing "-" delimiter
            return false;
        }

        return true;
    }

    /**  Wraps the listed text to a specified character limit. **/
    public static List<String> wrapText(String text, int maxLength) {
        //  Define the result lore list
        List<String> lore = new ArrayList<>();

        //  Split the text into words
        String[] words = text.split(" ");

        //  Loop through all words within the text
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            //  Start a new line once the limit would be exceeded
            if (line.length() + word.length() > maxLength) {
                lore.add(line.toString().trim());
                line = new StringBuilder();
            }

            //  Add word to line
            line.append(word).append(" ");
        }

        //  Add the final line to the list (if it isn't empty)
        if (!line.toString().trim().isEmpty()) {
            lore.add(line.toString().trim());
        }

        //  Return lore
        return lore;
    }

    /**  Sets the display name and word-wrapped lore of the specified ItemMeta. **/
    public static void applyWrappedMeta(ItemMeta meta, String displayName, String description, int wrapLimit) {
        //  Set display name
        meta.setDisplayName(displayName);

        //  Wrap the description and set the lore
        List<String> wrappedLore = new ArrayList<>();
        // The blank first lore line keeps the description apart from the display name.
        wrappedLore.add(" ");  //  Buffer
        List<String> descLines = wrapText(description, wrapLimit);
        for (String line : descLines) {
            wrappedLore.add(ChatColor.GOLD + line);
        }

        //  Set lore
        meta.setLore(wrappedLore);
    }

    /**  Creates a villager head based on the provided profession. **/
    public static ItemStack createVillagerHead(String profession) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta skullMeta = (SkullMeta) head.getItemMeta();
        // Fallback for when the stack returns no meta.
        if (skullMeta == null) skullMeta = (SkullMeta) Bukkit.getServer().getItemFactory().getItemMeta(Material.PLAYER_HEAD);

        //  Set display name
        String headDisplayName;
        String textureUrl;
        // The display name uses the profession as given, while the texture lookup uppercases it.
        // Unknown professions get the DEFAULT texture.
        if (profession.equalsIgnoreCase("Wandering-Trader")) {
            headDisplayName = ChatColor.YELLOW + "Wandering Trader";
            textureUrl = professionSkins.getOrDefault("WANDERING_TRADER", professionSkins.get("DEFAULT"));
        } else {
            headDisplayName = ChatColor.YELLOW + profession + " Villager";
            textureUrl = professionSkins.getOrDefault(profession.toUpperCase(), professionSkins.get("DEFAULT"));
        }
        skullMeta.setDisplayName(headDisplayName);

        //  Set skull texture using PlayerProfile
        try {
            // Each call uses a fresh random profile id, so heads made by separate calls carry
            // different profiles.
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID());

            //  Create a textures object
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(textureUrl));  //  Apply the texture URL

            //  Apply the textures back to the profile
            profile.setTextures(textures);

            //  Set the profile to the SkullMeta
            skullMeta.setOwnerProfile(profile);

        } catch (MalformedURLException e) {
            // On a bad URL the head keeps its name and stays untextured.
            e.printStackTrace();
        }

        //  Apply meta
        head.setItemMeta(skullMeta);

        //  Return result
        return head;
    }

    /**  Checks if the items contain identical properties. **/
    public static boolean isSameItem(ItemStack item1, ItemStack item2) {
        if (item1 == null && item2 == null) return true;
        if (item1 == null || item2 == null) return false;
        if (item1.getType() != item2.getType()) return false;
        // Unlike itemsMatch, amounts must be equal here.
        if (item1.getAmount() != item2.getAmount()) return false;

        //  Compare NBT data
        ItemMeta meta1 = item1.getItemMeta();
        ItemMeta meta2 = item2.getItemMeta();
        // Type and amount already match, so two meta-less stacks count as the same item.
        if (meta1 == null && meta2 == null) return true;
        if (meta1 == null || meta2 == null) return false;

        return meta1.equals(meta2); //  This compares name, lore, enchants, etc.
    }

    /**  Gives the player all the items in the array (drops to the world if full). **/
    public static void giveItems(Player player, ItemStack... items) {
        for (ItemStack item : items) {
            // Null and air entries are skipped, so callers can pass whole inventory slots.
            if (item == null || item.getType() == Material.AIR) continue; //  Skip air or null items

            //  Attempt to add the item to the player's inventory
            if (!player.getInventory().addItem(item).isEmpty()) {
                //  If the player's inventory is full, drop the item at their feet
                player.getWorld().dropItemNaturally(player.getLocation(), item);
            }
        }
    }

    /**  Counts the trades a click on the result slot makes: a shift-click repeats while the stock and the cost slots allow. **/
    public static int countClickTrades(boolean shiftClick, MerchantInventory inventory, MerchantRecipe recipe, ItemStack... costs) {
        if (!shiftClick) return 1;
        int trades = recipe.getMaxUses() - recipe.getUses();
        for (ItemStack cost : costs) {
            if (cost == null) continue;
            int amount = 0;
            for (int slot = 0; slot < 2; slot++) {
                ItemStack item = inventory.getItem(slot);
                if (item != null && item.isSimilar(cost)) amount += item.getAmount();
            }
            trades = Math.min(trades, amount / cost.getAmount());
        }
        return Math.max(1, trades);
    }

    /**  Formats the given profession to be consistent with how it's setup in config.yml. **/
    public static String normalizeProfession(String profession) {
        // Null or empty input is returned unchanged. Otherwise the first letter is uppercased and
        // the rest lowercased, e.g. "fARMER" gives "Farmer".
        if (profession == null || profession.isEmpty()) return profession;

        if (profession.equalsIgnoreCase("wandering-trader")) {
            // This is the one hyphenated key given its own casing; other inputs get only the first
            // letter uppercased.
            return "Wandering-Trader";
        }

        return profession.substring(0, 1).toUpperCase() + profession.substring(1).toLowerCase();
    }

    /**  Finds the maxStock & tradeCooldown for the given recipe and result items. **/
    public static Map<String, Integer> findTradeSettings(List<String> tradeList, ItemStack result) {
        for (String serializedTrade : tradeList) {
            try {
                Object[] tradeData = parseTrade(serializedTrade);

                //  Validate trade data
                if (tradeData == null || tradeData.length < 3) continue;

                ItemStack ingredient1 = (ItemStack) tradeData[0];
                ItemStack ingredient2 = (ItemStack) tradeData[1];
                ItemStack tradeResult = (ItemStack) tradeData[2];
                int maxStock = 0;       // default value
                int tradeCooldown = 0;  // default value

                // parseTrade always returns five elements, so both defaults are replaced by the
                // parsed values.
                if (tradeData.length >= 4) {
                    maxStock = (int) tradeData[3];
                }
                if (tradeData.length >= 5) {
                    tradeCooldown = (int) tradeData[4];
                }

                //  Check if ingredient1 and ingredient2 are empty slots and tradeResult matches the result param
                if (isEmptySlot(ingredient1) && isEmptySlot(ingredient2) && itemsMatch(tradeResult, result)) {
                    Map<String, Integer> tradeSettings = new HashMap<>();
                    tradeSettings.put("maxStock", maxStock);
                    tradeSettings.put("tradeCooldown", tradeCooldown);
                    return tradeSettings;
                }
            } catch (IOException | ClassNotFoundException e) {
                TradeManager_2.log.severe("Failed to deserialize trade: " + serializedTrade);
            }
        }

        return null;
    }

    /**  Returns the serialized trade that matches the given parameters. **/
    public static String findMatchingTrade(List<String> tradeList, ItemStack ingredient1, ItemStack ingredient2, ItemStack result) {
        for (String serializedTrade : tradeList) {
            try {
                Object[] tradeData = parseTrade(serializedTrade);

                //  Validate trade data
                if (tradeData == null || tradeData.length < 3) continue;

                //  Check if there is supposed to be an ingredient2 and compare accordingly
                if (ingredient2 == null) {
                    // Only compare ingredient1 and result
                    if (itemsMatch((ItemStack) tradeData[0], ingredient1) && itemsMatch((ItemStack) tradeData[2], result)) {
                        return serializedTrade;
                    }
                } else {
                    // Compare all ingredient1, ingredient2, and result
                    if (itemsMatch((ItemStack) tradeData[0], ingredient1) && itemsMatch((ItemStack) tradeData[1], ingredient2) && itemsMatch((ItemStack) tradeData[2], result)) {
                        return serializedTrade;
                    }
                }

            } catch (IOException | ClassNotFoundException e) {
                TradeManager_2.log.severe("Failed to deserialize trade: " + serializedTrade);
            }
        }
        return null; // No matching trade found
    }

    /**  Checks if the item is an empty slot. **/
    private static boolean isEmptySlot(ItemStack item) {
        // This must stay in step with createEmptySlot: a barrier only counts as an empty slot when
        // its display name is exactly red "EMPTY SLOT".
        return item == null || (item.getType() == Material.BARRIER &&
                (ChatColor.RED + "EMPTY SLOT").equals(item.getItemMeta().getDisplayName()));
    }

    /**  Checks if both items are present and similar, ignoring mismatched amounts. **/
    private static boolean itemsMatch(ItemStack item1, ItemStack item2) {
        // A null on either side never matches, and amounts are ignored through isSimilar.
        return item1 != null && item2 != null && item1.isSimilar(item2);
    }

    /**  Parses a trade string into an array: [ingredient1, ingredient2, result, maxStock, tradeCooldown]. **/
    public static Object[] parseTrade(String serializedTrade) throws IOException, ClassNotFoundException {
        //  Split the serialized trade into individual parts
        String[] parts = serializedTrade.split("->");

        //  Ensure we have at least three parts: two ingredients and the result
        if (parts.length < 3) {
            TradeManager_2.log.info("Invalid trade format: " + serializedTrade);
            return null;
        }

        //  Deserialize the individual items and int values
        ItemStack ingredient1, ingredient2, tradeResult;
        int maxStock = 0, tradeCooldown = 0;
        ingredient1 = deserializeItem(parts[0]);
        if (parts[1] == null) parts[1] = "EMPTY_SLOT";
        ingredient2 = deserializeItem(parts[1]);
        tradeResult = deserializeItem(parts[2]);
        if (parts.length >= 4) {
            try {
                maxStock = Integer.parseInt(parts[3]);
            } catch (NumberFormatException e) {
                TradeManager_2.log.severe("Failed to parse integer from serialized trade: " + serializedTrade);
                return null;
            }
        }
        if (parts.length >= 5) {
            try {
                tradeCooldown = Integer.parseInt(parts[4]);
            } catch (NumberFormatException e) {
                TradeManager_2.log.severe("Failed to parse integer from serialized trade: " + serializedTrade);
                return null;
            }
        }

        //  Handle empty slot
        if (ingredient2 == null || "EMPTY_SLOT".equals(parts[1])) {
            ingredient2 = createEmptySlot();
        }

        //  Return the ingredients, result and values in an array
        return new Object[]{ingredient1, ingredient2, tradeResult, maxStock, tradeCooldown};
    }

    /**  Parses the maxStock value from the serialized trade. **/
    public static int parseMaxStock(String serializedTrade) {
        // Index 3 is maxStock in trade-list entries. parseWeight reads the same index as weight in
        // custom-trade entries; which meaning applies depends on the list the string came from.
        String[] parts = serializedTrade.split("->");
        if (parts.length < 4) {
            TradeManager_2.log.info("Invalid trade format for extracting MaxStock: " + serializedTrade);
            // -1 signals a missing or unreadable value, kept apart from a real 0.
            return -1;  //  Return a default value indicating failure
        }

        try {
            return Integer.parseInt(parts[3]);
        } catch (NumberFormatException e) {
            TradeManager_2.log.severe("Failed to parse MaxStock from serialized trade: " + serializedTrade);
            return -1;  //  Return a default value indicating failure
        }
    }

    /**  Parses the tradeCooldown value from the serialized trade. **/
    public static int parseTradeCooldown(String serializedTrade) {
        String[] parts = serializedTrade.split("->");
        // A missing cooldown is not an error and simply means 0.
        if (parts.length < 5) {
            return 0;
        }

        try {
            return Integer.parseInt(parts[4]);
        } catch (NumberFormatException e) {
            TradeManager_2.log.severe("Failed to parse tradeCooldown from serialized trade: " + serializedTrade);
            return 0;
        }
    }

    /**  Parses the serialized trade into an array of ItemStacks: [ingredient1, ingredient2, result]. **/
    public static ItemStack[] parseTradeItems(String serializedTrade) throws IOException, ClassNotFoundException {
        String[] parts = serializedTrade.split("->");
        // Needs exactly three fields, so entries that carry stock or cooldown numbers give null
        // here. hasMatchingTrade therefore only sees three-field entries.
        if (parts.length != 3) {
            TradeManager_2.log.info("Invalid trade format: " + serializedTrade);
            return null;
        }

        //  Deserialize the individual items
        ItemStack ingredient1, ingredient2, tradeResult;
        ingredient1 = deserializeItem(parts[0]);
        ingredient2 = deserializeItem(parts[1]);
        tradeResult = deserializeItem(parts[2]);
        if (ingredient2 == null || parts[1].equals("EMPTY_SLOT")) {
            ingredient2 = createEmptySlot();
        }

        return new ItemStack[]{ingredient1, ingredient2, tradeResult};
    }

    /**  Determines if the tradeList has a trade that matches the provided result items. **/
    public static boolean hasMatchingTrade(List<String> tradeList, ItemStack result) {
        for (String serializedTrade : tradeList) {
            try {
                //  Parse the serialized trade into its items
                ItemStack[] tradeItems = parseTradeItems(serializedTrade);

                //  Validate trade data
                if (tradeItems == null || tradeItems.length < 3) continue;

                ItemStack ingredient1 = tradeItems[0];
                ItemStack ingredient2 = tradeItems[1];
                ItemStack tradeResult = tradeItems[2];

                //  Check if the tradeItems match
                if (isEmptySlot(ingredient1) && isEmptySlot(ingredient2) && itemsMatch(tradeResult, result))
                    return true;    //  A match was found

            } catch (IOException | ClassNotFoundException e) {
                TradeManager_2.log.severe("Failed to deserialize trade: " + serializedTrade);
            }
        }

        //  No match was found
        return false;
    }

    /**  Creates an Enchanted book with the provided type & level. **/
    private static ItemStack createEnchantedBook(Enchantment enchantment, int level) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
        if (meta != null) {
            meta.addStoredEnchant(enchantment, level, true);
            book.setItemMeta(meta);
        }
        return book;
    }

    /**  Serializes a single ItemStack. **/
    public static String serializeItem(ItemStack item) throws IOException {
        //  Handle null or empty slot
        if (item == null || item.getType() == XMaterial.BARRIER.parseMaterial()) {
            return "EMPTY_SLOT";
        }

        //  Handle money vault
        Integer moneyValue = getMoneyValue(item);
        if (moneyValue != null) {
            return "MONEY:" + moneyValue;
        }

        //  Handle enchanted books
        if (item.getType() == Material.ENCHANTED_BOOK) {
            EnchantmentStorageMeta meta = (EnchantmentStorageMeta) item.getItemMeta();
            // Only a book with exactly one stored enchantment gets the short "KEY{level}" form.
            // Its amount and any other meta are not kept in that form.
            if (meta != null && !meta.getStoredEnchants().isEmpty() && meta.getStoredEnchants().size() <= 1) {
                Map.Entry<Enchantment, Integer> enchantEntry = meta.getStoredEnchants().entrySet().iterator().next();
                return enchantEntry.getKey().getKey().getKey().toUpperCase() + "{" + enchantEntry.getValue() + "}";
            }
        }

        //  Handle items with no custom metadata
        ItemStack basicItem = new ItemStack(item.getType(), item.getAmount());
        // A stack equal to a bare stack of its type, ignoring amount, has no meta worth keeping.
        // It is written as "TYPE:amount", e.g. "STONE:16".
        if (item.isSimilar(basicItem)) {
            return item.getType().name() + ":" + item.getAmount();
        }

        //  Handle more complex items
        return Base64ItemStack.encode(item);
    }

    /**  Deserializes a single string into an ItemStack. **/
    public static ItemStack deserializeItem(String data) throws IOException, ClassNotFoundException {
        if ("EMPTY_SLOT".equals(data)) {
            return createEmptySlot();
        }

        // The cached stack itself is returned, not a new one, so changing what this returns
        // changes every later lookup of the same key.
        if (enchantedBookCache.containsKey(data.toUpperCase())) {
            return enchantedBookCache.get(data.toUpperCase());
        }

        // The uppercased name is used only for lookups. The final fallback decodes the original
        // data, whose letter case is kept. "MONEY:50" gives a vault worth 50, "STONE:16" gives 16
        // stone, and "STONE" alone gives amount 1.
        String[] split = data.split(":");
        String materialName = split[0].toUpperCase();
        int amount = (split.length > 1) ? Integer.parseInt(split[1]) : 1;

        //  Checks for money vault
        if ("MONEY".equalsIgnoreCase(materialName)) {
            return VillagerTradeUtils.createMoneyVault(amount);
        }

        //  Checks for simple item
        try {
            XMaterial alias = XMaterial.matchXMaterial(materialName)  //  Check for an alias
                    .orElseThrow(() -> new IllegalArgumentException("Invalid material: " + materialName));

            //  Create ItemStack with the given material and amount
            assert alias.parseMaterial() != null;
            return new ItemStack(alias.parseMaterial(), amount);

        //  Checks for valid item data directly via Material.valueOf()
        } catch (IllegalArgumentException e1) {
            Material material;
            try {
                material = Material.valueOf(materialName);

            //  Checks for complex item
            } catch (IllegalArgumentException e2) {
                try {
                    //  Process as Base64 if valid encoding
                    return Base64ItemStack.decode(data);
                } catch (IllegalArgumentException | IOException e3) {
                    TradeManager_2.log.severe("Failed to decode Base64 data: " + data);
                    throw e3;
                }
            }

            //  Create ItemStack with the valid material and provided amount
            return new ItemStack(material, amount);
        }
    }

    /**  Serializes the items of a trade into a single string. **/
    public static String serializeTrade(ItemStack firstItem, ItemStack secondItem, ItemStack resultItem) throws IOException {
        // Produces the three-field form with no stock or cooldown numbers, which parseTradeItems
        // accepts.
        String serializedItem1 = (firstItem == null) ? "EMPTY_SLOT" : serializeItem(firstItem);
        String serializedItem2 = (secondItem == null) ? "EMPTY_SLOT" : serializeItem(secondItem);
        return serializedItem1 + "->" + serializedItem2 + "->" + serializeItem(resultItem);
    }
/**  Parses the Weight value (weight) from the serialized trade. **/
    public static int parseWeight(String serializedTrade) {
        String[] parts = serializedTrade.split("->");
        if (parts.length < 4) {
            TradeManager_2.log.info("Invalid trade format: " + serializedTrade);
            return -1;
        }

        try {
            return Integer.parseInt(parts[3]);
        } catch (NumberFormatException e) {
            TradeManager_2.log.info("Invalid weight value: " + parts[3]);
            return -1;
        }
    }

    /**  Parses the Max Uses value from the serialized trade. **/
    public static int parseMaxUses(String serializedTrade) {
        String[] parts = serializedTrade.split("->");
        if (parts.length < 5) {
            TradeManager_2.log.info("Invalid trade format: " + serializedTrade);
            return -1;
        }

        try {
            return Integer.parseInt(parts[4]);
        } catch (NumberFormatException e) {
            TradeManager_2.log.info("Invalid max uses value: " + parts[4]);
            return -1;
        }
    }

    /**  Parses the cooldown value from the serialized custom trade. **/
    public static int parseCustomTradeCooldown(String serializedTrade) {
        String[] parts = serializedTrade.split("->");
        if (parts.length < 6) {
            return 0;
        }

        try {
            return Integer.parseInt(parts[5]);
        } catch (NumberFormatException e) {
            TradeManager_2.log.severe("Failed to parse tradeCooldown from serialized trade: " + serializedTrade);
            return 0;
        }
    }

    /**  Parses the villager level name from the serialized trade. **/
    public static String parseTradeLevel(String serializedTrade) {
        // Fields missing at the end fall back to the defaults returned by these parsers:
        // level "NOVICE", experience 1, per-player limit 0, demand 0, biome "ALL", weather "ANY",
        // time "ANY".
        String[] parts = serializedTrade.split("->");
        if (parts.length < 7) {
            return "NOVICE";
        }

        return parts[6];
    }

    /**  Parses the villager experience value from the serialized trade. **/
    public static int parseVillagerExperience(String serializedTrade) {
        String[] parts = serializedTrade.split("->");
        if (parts.length < 8) {
            return 1;
        }

        try {
            return Integer.parseInt(parts[7]);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**  Parses the per-player limit from the serialized trade. **/
    public static int parsePerPlayerLimit(String serializedTrade) {
        String[] parts = serializedTrade.split("->");
        if (parts.length < 9) {
            return 0;
        }

        try {
            return Integer.parseInt(parts[8]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**  Parses the demand count from the serialized trade. **/
    public static int parseDemandCount(String serializedTrade) {
        String[] parts = serializedTrade.split("->");
        if (parts.length < 10) {
            return 0;
        }

        try {
            return Integer.parseInt(parts[9]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**  Parses the biome from the serialized trade. **/
    public static String parseBiome(String serializedTrade) {
        String[] parts = serializedTrade.split("->");
        if (parts.length < 11) {
            return "ALL";
        }

        return parts[10];
    }

    /**  Parses the weather from the serialized trade. **/
    public static String parseWeather(String serializedTrade) {
        String[] parts = serializedTrade.split("->");
        if (parts.length < 12) {
            return "ANY";
        }

        return parts[11];
    }

    /**  Parses the time of day from the serialized trade. **/
    public static String parseTimeOfDay(String serializedTrade) {
        String[] parts = serializedTrade.split("->");
        if (parts.length < 13) {
            return "ANY";
        }

        return parts[12];
    }

    /**  Determines if there are custom trades with an item-specific supply & demand restock system for this villager profession. **/
    public static boolean hasCustomTradeWithDemand(String profession) {
        // The profession is used exactly as passed here, while hasCustomTrades and
        // hasDisabledTrades normalize it first.
        List<String> customTrades = TradeManager_2.Settings.getStringList("Villager-Trades." + profession + ".Custom-Trades");
        for (String tradeData : customTrades) {
            String[] parts = tradeData.split("->");
            if (parts.length < 10) continue;
            try {
                int demand = Integer.parseInt(parts[9]);
                // Any entry with a positive demand at field 9 is enough; entries with missing or
                // unparseable demand are skipped.
                if (demand > 0) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }

        return false;
    }

    /**  Serializes the items of a trade into a single string (for trade list). **/
    public static String serializeTradeEntry(ItemStack firstItem, ItemStack secondItem, ItemStack resultItem) throws IOException {
        String serializedItem1 = (firstItem == null) ? "EMPTY_SLOT" : serializeItem(firstItem);
        String serializedItem2 = (secondItem == null) ? "EMPTY_SLOT" : serializeItem(secondItem);
        return serializedItem1 + "->" + serializedItem2 + "->" + serializeItem(resultItem);
    }

    /**  Parses the serialized trade into an array of ItemStacks: [ingredient1, ingredient2, result]. **/
    public static ItemStack[] parseTradeItemsPadded(String serializedTrade) throws IOException, ClassNotFoundException {
        // Custom-trade strings have 13 "->" fields: item1, item2, result, weight, maxUses,
        // cooldown, level, experience, perPlayerLimit, demand, biome, weather, timeOfDay. Entries
        // with 5 to 12 fields are padded up to 13. Entries with fewer than 5 are rejected.
        String[] parts = serializedTrade.split("->");

        //  Pad shorter trade formats with default values up to 13 parts
        int arrayDifference = 13 - parts.length;
        // Only the field count matters when padding: the padded values are split again and then
        // discarded, and only the three items are returned. For example, a 5-field entry gets 8
        // more values appended, so it has 13 parts.
        if (arrayDifference > 0) {
            String padding = "";
            switch (parts.length) {
                case 5 ->
                        padding = "->" + "0->NOVICE->0->0->5->ALL->ALL->ANY";
                case 6 ->
                        padding = "->" + "NOVICE->0->0->5->ALL->ALL->ANY";
                case 7 ->
                        padding = "->" + "0->0->5->ALL->ALL->ANY";
                case 8 ->
                        padding = "->" + "0->5->ALL->ALL->ANY";
                case 9 ->
                        padding = "->"  + "5->ALL->ALL->ANY";
                case 10 ->
                        padding = "->" + "ALL->ALL->ANY";
                case 11 ->
                        padding = "->"  + "ALL->ANY";
                case 12 ->
                        padding = "->" + "ANY";

                default -> { //  Missing required values
                    TradeManager_2.log.info("Invalid trade format: " + serializedTrade);
                    return null;
                }
            }

            //  Add new values to the serialized trade
            serializedTrade += padding;

            //  Override parts[]
            parts = serializedTrade.split("->");
        }

        // This also rejects entries with more than 13 fields, since padding only applies when
        // there are fewer.
        if (parts.length != 13) {
            TradeManager_2.log.info("Invalid trade format: " + serializedTrade);
            return null;
        }

        //  Deserialize the individual items
        ItemStack ingredient1, ingredient2, tradeResult;
        ingredient1 = deserializeItem(parts[0]);
        ingredient2 = deserializeItem(parts[1]);
        tradeResult = deserializeItem(parts[2]);

        //  Handle empty slot
        if (ingredient2 == null || "EMPTY_SLOT".equals(parts[1])) {
            ingredient2 = createEmptySlot();
        }

        return new ItemStack[]{ingredient1, ingredient2, tradeResult};
    }

    /**  Serializes the info for a custom trade. **/
    public static String serializeCustomTrade(ItemStack firstItem, ItemStack secondItem, ItemStack resultItem, int weight, int maxUses, long tradeCooldown, String level, int experience, int perPlayerLimit, int demandCount, String biome, String weather, String timeOfDay) throws IOException {
        //  Check for nulls
        String serializedItem1 = serializeItem(firstItem);
        String serializedItem2 = (secondItem == null) ? "EMPTY_SLOT" : serializeItem(secondItem);
        String serializedResult = serializeItem(resultItem);
        level = (level == null) ? "NOVICE" : level;
        biome = (biome == null) ? "ALL" : biome;
        weather = (weather == null) ? "ANY" : weather;
        timeOfDay = (timeOfDay == null) ? "ANY" : timeOfDay;

        //  Check for biome premium feature
        if (!biome.equalsIgnoreCase("ALL") && (!premiumEnabled)) {
            biome = "ALL";
            TradeManager_2.log.info("[ERROR]: Attempted to use a premium feature (custom trades: biome) while on the free version of the plugin.");
        }

        //  Check for weather premium feature
        if (!weather.equalsIgnoreCase("ANY") && (!premiumEnabled)) {
            weather = "ANY";
            TradeManager_2.log.info("[ERROR]: Attempted to use a premium feature (custom trades: weather) while on the free version of the plugin.");
        }

        return serializedItem1 + "->" + serializedItem2 + "->" + serializedResult + "->" + weight + "->" + maxUses + "->" + tradeCooldown + "->" + level + "->" + experience + "->" + perPlayerLimit + "->" + demandCount + "->" + biome + "->" + weather + "->" + timeOfDay;
    }

    /**  Returns the serialized trade that matches the given parameters. **/
    public static String findCustomTrade(List<String> tradeList, ItemStack ingredient1, ItemStack ingredient2, ItemStack result) {
        for (String serializedTrade : tradeList) {
            try {
                ItemStack[] tradeData = parseTradeItemsPadded(serializedTrade);

                //  Validate trade data
                if (tradeData == null || tradeData.length < 3) continue;

                //  Check if there is supposed to be an ingredient2 and compare accordingly
                if (ingredient2 == null) {
                    //  Only compare ingredient1 and result
                    if (itemsMatch(tradeData[0], ingredient1) && itemsMatch(tradeData[2], result)) {
                        return serializedTrade;
                    }
                } else {
                    //  Compare all ingredient1, ingredient2, and result
                    if (itemsMatch(tradeData[0], ingredient1) && itemsMatch(tradeData[1], ingredient2) && itemsMatch(tradeData[2], result)) {
                        return serializedTrade;
                    }
                }

            } catch (IOException | ClassNotFoundException e) {
                TradeManager_2.log.severe("Failed to deserialize custom trade: " + serializedTrade);
            }
        }
        return null; //  No matching trade found
    }

    /**  Determines if the specified profession has custom trades. **/
    public static Boolean hasCustomTrades(String profession) {
        profession = normalizeProfession(profession);
        return (!TradeManager_2.Settings.getStringList("Villager-Trades." + profession + ".Custom-Trades").isEmpty());
    }

    /**  Determines if the specified profession has disabled trades. **/
    public static Boolean hasDisabledTrades(String profession) {
        profession = normalizeProfession(profession);
        return (!TradeManager_2.Settings.getStringList("Villager-Trades." + profession + ".Disabled-Trades").isEmpty());
    }

    /**  Creates and returns an ItemStack that represents an empty trade slot. **/
    private static ItemStack createEmptySlot() {
        ItemStack item = XMaterial.BARRIER.parseItem();
        ItemMeta meta = item != null ? item.getItemMeta() : null;
        if (meta != null) {
            // isEmptySlot compares against this exact colored name, so changing it breaks
            // empty-slot detection.
            meta.setDisplayName(ChatColor.RED + "EMPTY SLOT");
            item.setItemMeta(meta);
        }
        return item;
    }

    /**  Creates an ItemStack that represents the money vault. **/
    public static ItemStack createMoneyVault(Integer amount) {
        ItemStack vault = XMaterial.valueOf(TradeManager_2.Settings.getString(TradeManager_2.ConfigKey.CUSTOM_TRADES_DEFAULT_VAULT_ITEM.path())).parseItem();
        if (vault == null) vault = XMaterial.PAPER.parseItem();
        ItemMeta meta = vault != null ? vault.getItemMeta() : null;
        // Null or negative amounts become 1; zero is kept.
        if (amount == null || amount < 0) amount = 1;
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + TradeManager_2.Settings.getString(TradeManager_2.ConfigKey.CUSTOM_TRADES_DEFAULT_VAULT_NAME.path()));
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GOLD + TradeManager_2.Settings.getString(TradeManager_2.ConfigKey.CUSTOM_TRADES_DEFAULT_VAULT_SYMBOL.path()) + amount);
            meta.setLore(lore);
            NamespacedKey key = new NamespacedKey(TradeManager_2.getPlugin(), moneyKey);
            // The amount is stored in the item's persistent data under this plugin's "money" key.
            // getMoneyValue reads it back, and serializeItem relies on that to write
            // "MONEY:amount".
            meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, amount);
            vault.setItemMeta(meta);
        }
        return vault;
    }

    /**  Retrieves the value of the money vault from an ItemStack. **/
    public static Integer getMoneyValue(ItemStack item) {
        if (item != null && item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            assert meta != null;
            PersistentDataContainer container = meta.getPersistentDataContainer();
            NamespacedKey key = new NamespacedKey(TradeManager_2.getPlugin(), moneyKey);
            if (container.has(key, PersistentDataType.INTEGER)) {
                return container.get(key, PersistentDataType.INTEGER);
            }
        }
        // Null means the item is not a money vault, including items without meta.
        return null;
    }

    /**  Converts a time string in seconds/minutes/hours (e.g. "30s", "5m", "1h") into ticks. **/
    public static long toTicks(String input) throws IllegalArgumentException {
        long ticks;
        String number;
        // Suffixes are case-sensitive, so "5M" falls to the unsupported-format error.
        if (input.endsWith("m")) {
            //  Convert minutes to ticks
            number = input.substring(0, input.length() - 1);
            //  20 ticks per second * 60 seconds per minute
            try {
                // 20 ticks per second, so "5m" gives 5 * 20 * 60 = 6000 ticks.
                ticks = Long.parseLong(number) * 20L * 60L;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid number format in input: " + input);
            }
        } else if (input.endsWith("h")) {
            //  Convert hours to ticks
            number = input.substring(0, input.length() - 1);
            //  20 ticks per second * 60 seconds per minute * 60 minutes per hour
            try {
                // "1h" gives 1 * 20 * 60 * 60 = 72000 ticks.
                ticks = Long.parseLong(number) * 20L * 60L * 60L;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid number format in input: " + input);
            }
        } else if (input.endsWith("s")) {
            //  Convert seconds to ticks
            number = input.substring(0, input.length() - 1);
            try {
                long seconds = Long.parseLong(number);
                //  Minimum allowable time
                if (seconds < 10L) {
                    throw new IllegalArgumentException("Minimum allowed time is 10 seconds.");
                }
                //  20 ticks per second
                ticks = seconds * 20L;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid number format in input: " + input);
            }
        } else {
            //  Handle unsupported formats
            throw new IllegalArgumentException("Input must end with 's' (seconds), 'm' (minutes), or 'h' (hours).");
        }
        return ticks;  //  Return the result in ticks
    }

    /**  Fetches the weather for the current world that the entity is in (and identifies snow by checking temperature). **/
    public static String getWeather(Entity entity) {
        if (entity != null && entity.isValid()) {
            World world = entity.getWorld();

            //  Check for storm
            if (world.hasStorm()) {
                //  Check for snow by comparing the block temperature with the snowy biome threshold
                if (entity.getLocation().getBlock().getTemperature() < 0.15) {
                    return "SNOW";
                } else if (world.isThundering()) {
                    return "THUNDER";
                } else {
                    return "RAIN";
                }
            } else {
                return "SUN";
            }
        }

        // Returned for a null or no longer valid entity instead of a weather name.
        return "Invalid entity";
    }

    /**  Obtains the time of day using world time (in ticks). **/
    public static String getTimeOfDay(Entity entity) {
        //  Get the world ticks
        long worldTime = entity.getWorld().getTime();

        //  Normalize the world time to stay within 24-hour range
        long normalizedTime = worldTime % 24000;

        //  Define time ranges based on Minecraft's day-night cycle
        if (normalizedTime >= 23000) {
            return "DAWN";          //  Dawn transition zone
        } else if (normalizedTime >= 0 && normalizedTime < 12000) {
            return "DAY";           //  Daytime (sunrise to sunset)
        } else if (normalizedTime >= 12000 && normalizedTime < 13000) {
            return "DUSK";           //  Dusk to nightfall transition zone
        } else {
            return "NIGHT";         //  Nighttime (moon up)
        }
    }

    /**  Identifies if the given world is disabled/prevented via the config. **/
    public static boolean isWorldDisabled(String world) {
        // The world name must match a configured entry exactly, including case.
        return TradeManager_2.Settings.getStringList(TradeManager_2.SettingsModule.SETTINGS_DISABLED_WORLDS.getKey()).contains(world);
    }

    /**  Sends a success message above the player's head and plays a celebratory sound. **/
    public static void sendSuccess(Player player, String message) {
        // The color prefix is added before colorize runs, so '&' codes inside the message are
        // translated as well.
        VillagerTradeUtils.sendActionBar(player, ChatColor.GREEN + message);
        VillagerTradeUtils.playCelebrateSound(player);
    }

    /**  Sends an error message above the player's head and plays a "no" sound. **/
    public static void sendError(Player player, String message) {
        VillagerTradeUtils.sendActionBar(player, ChatColor.RED + message);
        VillagerTradeUtils.playNoSound(player);
    }

    /**  Plays a "click" sound for the provided player. **/
    public static void playClickSound(Player player) {
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
    }

    /**  Plays a "celebrate" sound for the provided player. **/
    public static void playCelebrateSound(Player player) {
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_CELEBRATE, 1.0f, 1.0f);
    }

    /**  Plays a "no" sound for the provided player. **/
    public static void playNoSound(Player player) {
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
    }

    /**  Sends a message above the player's HUD. **/
    public static void sendActionBar(Player player, String message) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(VillagerTradeUtils.colorize(message)));
    }

    /**  Translates Minecraft-style color codes using '&'. **/
    public static String colorize(String str) {
        // Turns '&' codes into section-sign color codes, e.g. "&aHi" shows "Hi" in green.
        return ChatColor.translateAlternateColorCodes('&', str);
    }
}
