/*
 * Builds the chest menus a player uses to manage villager trading: a main menu, a villager-type
 * picker, a per-type overview, editors for custom and disabled trades, an input screen for new
 * trade rules, a currency screen and a global settings screen. Each menu is built fresh from the
 * shared Settings store by its create method, and every edit is written to Settings and then to
 * the main config file through updateConfigFile, so the two stay in step. Navigation works as a
 * tree: Back and action buttons build the target menu again and open it for the same player.
 * Custom trades are stored as serialized strings in a per-type list, and the editors find the
 * entry to change from the current page number, because each page shows two trades.
 */
package me.dalriria.tradeManager.guis;

import com.cryptomorin.xseries.XMaterial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.dalriria.tradeManager.TradeManager_2;
import me.dalriria.tradeManager.tasks.ResetVillagerStockTask;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;

import dev.triumphteam.gui.builder.item.ItemBuilder;
import dev.triumphteam.gui.components.GuiType;
import dev.triumphteam.gui.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;
import dev.triumphteam.gui.guis.PaginatedGui;
import dev.triumphteam.gui.guis.StorageGui;

import static me.dalriria.tradeManager.TradeManager_2.*;
import static me.dalriria.tradeManager.TradeManager_2.GlobalDefaultModule.*;
import static me.dalriria.tradeManager.TradeManager_2.SettingsModule.*;
import static me.dalriria.tradeManager.storage.Functions.*;

/**
 * Declares no fields. Each method builds a new triumph-gui menu whose click lambdas capture the
 * player and the method's local arrays, so the state of an open menu lives only in those captured
 * locals and in Settings.
 */
public class GUIHandler {

    // Custom Villager Trade GUI Settings
    public PaginatedGui createCustomVillagerTradesGUIForPlayer(Player p, String villagerType, XMaterial villagerBlock) throws IOException, ClassNotFoundException {

        // Builds the custom-trade editor for one villager type. Six rows give 54 slots, and
        // pageSize(6) puts six paginated stacks on each page, which the layout below sends to
        // slots 11, 13, 15 and 29, 31, 33. Each stored trade is read back as three stacks (first
        // cost, second cost, result), so a page shows exactly two trades: the one at list index
        // 2×(page−1) on the top row and the next one on the bottom row.
        final PaginatedGui gui = Gui.paginated()
                .title(Component.text(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + villagerType + ChatColor.DARK_GRAY + " ◆"))
                .rows(6)
                .pageSize(6)
                .create();

        // Cancelling by default stops players from lifting the display buttons or the paginated
        // trade stacks out of the menu. Button lambdas still run.
        gui.setDefaultClickAction(event -> event.setCancelled(true));

        // The open and close actions are empty because this menu holds no player items that need
        // handing back on close, unlike the two storage input screens further down.
        gui.setOpenGuiAction(event -> {});

        gui.setCloseGuiAction(event -> {});

        // Materials, names and click behaviour line up by index: entry i here, entry i of
        // itemNames and items[i] all describe the same button. Indexes 9–22 are seven pairs of
        // controls for the top and bottom trade, 23 is Back and 24 is the filler pane. The layout
        // code reaches those last two through items.length − 2 and items.length − 1, so both must
        // stay at the end of both arrays.
        XMaterial[] itemMaterials = {
                villagerBlock, XMaterial.NETHER_STAR, XMaterial.ARMOR_STAND, XMaterial.BARRIER,
                XMaterial.NETHER_STAR, XMaterial.ARMOR_STAND, XMaterial.BARRIER, XMaterial.PAPER,
                XMaterial.PAPER, XMaterial.SPAWNER, XMaterial.SPAWNER, XMaterial.CHEST_MINECART,
                XMaterial.CHEST_MINECART, XMaterial.BELL, XMaterial.BELL, XMaterial.BEACON,
                XMaterial.BEACON, XMaterial.EXPERIENCE_BOTTLE, XMaterial.EXPERIENCE_BOTTLE,
                XMaterial.WRITABLE_BOOK, XMaterial.WRITABLE_BOOK, XMaterial.CLOCK, XMaterial.CLOCK,
                XMaterial.RED_DYE, XMaterial.BLACK_STAINED_GLASS_PANE
        };


        // The N/A names are placeholders. The display pass after the click handlers replaces every
        // pair's name with the stored value for the first page, and updateItemMeta replaces it
        // again after each edit or page turn.
        String[] itemNames = {villagerType, "+", "=", "Remove", "+", "=", "Remove",
                "Previous", "Next",
                "Chance: N/A", "Chance: N/A",
                "Max Stock: N/A", "Max Stock: N/A",
                "Cooldown: N/A", "Cooldown: N/A",
                "Level: N/A", "Level: N/A",
                "Experience: N/A", "Experience: N/A",
                "Per-Player Limit: N/A", "Per-Player Limit: N/A",
                "Restock Timer: N/A", "Restock Timer: N/A",
                "Back", " "};

        GuiItem[] items = new GuiItem[itemNames.length];

        // Each pass builds one button. finalI fixes the loop index so the handler body can tell
        // which control was pressed, because the loop variable itself cannot be captured.
        for (int i = 0; i < items.length; i++) {
            // parseMaterial returns null when the running server lacks the material. The assert
            // checks this only when the JVM runs with assertions enabled.
            final Material ITEM_MATERIAL = itemMaterials[i].parseMaterial();
            assert ITEM_MATERIAL != null;

            final int finalI = i;

            ItemStack displayItem = new ItemStack(ITEM_MATERIAL);
            ItemMeta displayMeta = displayItem.getItemMeta();

            // Indexes 1–20 get a hidden Luck enchantment, except the Remove buttons (3, 6) and the
            // page buttons (7, 8). This gives them the enchanted glint with no visible enchantment
            // line. The restock controls (21, 22) and Back stay plain, and index 0 is skipped
            // because its stack is later replaced by the head.
            if (displayMeta != null && i >= 1 && i <= 20 && i != 3 && i != 6 && i != 7 && i != 8) {
                displayMeta.addEnchant(Enchantment.LUCK, 1, true);
                displayMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                displayItem.setItemMeta(displayMeta);
            }

            // Every button gets the same handler body and branches on finalI or on the button's
            // name. Each edit branch follows one order: confirm that the top row shows a trade,
            // pick the entry from the page number, read all seven stored fields, change one of
            // them, rebuild the string from the deserialized items, store it, then refresh both
            // buttons of the pair.
            items[i] = ItemBuilder.from(displayItem).asGuiItem(event -> {

                // The click sound plays for every button, filler panes included, before any branch
                // is chosen.
                PlayClickSoundForPlayer(p);

                // Index 9 edits the trade on the top row (list index 2×(page−1)) and index 10 the
                // trade on the bottom row (the next index). The same odd/even split holds for
                // every pair down to 21/22.
                if (finalI == 9 || finalI == 10) {
                    // Trade Weight

                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    // Both checks read the live inventory, not Settings. Slots 11 and 15 hold the
                    // first cost and the result of the page's top trade, so an empty top row means
                    // the page has nothing to edit and the click only gets the fail sound.
                    // Bottom-row controls go through this same top-row check.
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    // Weight is clamped to 1–100. The lore presents it as a percentage chance of
                    // the trade appearing.
                    int MinimumWeight = 1;
                    int MaximumWeight = 100;

                    if (tradeSlotOne != null && tradeSlotThree != null) {

                        // Pages are numbered from 1, so page 1 maps to entries 0 and 1, page 2 to
                        // entries 2 and 3, and so on.
                        int pageNumber = gui.getCurrentPageNum();

                        // This is a mutable copy of the stored list. Settings sees the change only
                        // when the whole list is put back below.
                        List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));

                        // Example: on page 3 the top control edits entry 2×(3−1) = 4.
                        int indexToChange = 2 * (pageNumber - 1);

                        // Only the bottom-row control moves to the odd entry, here 5 on page 3.
                        if (finalI == 10) {
                            indexToChange = (2 * (pageNumber - 1) + 1);
                        }

                        // On a page that shows just one trade, the bottom control points past the
                        // end of the list. That case lands in the Invalid trade index branch
                        // instead of throwing.
                        if (!customTrades.isEmpty() && indexToChange >= 0 && indexToChange < customTrades.size()) {

                            String tradeToChange = customTrades.get(indexToChange);
                            // All seven fields are parsed from the stored string, so the rebuilt
                            // string keeps every value except the one this branch changes.
                            int weight = getTradeWeight(tradeToChange);
                            int maxStock = getMaxTradeUses(tradeToChange);
                            int tradeCooldown = getCustomTradeCooldown(tradeToChange);
                            String tradeLevel = getCustomTradeLevel(tradeToChange);
                            int tradeExp = getCustomTradeExp(tradeToChange);
                            int perPlayerLimit = getPerPlayerLimit(tradeToChange);
                            int restockCooldown = getCustomTradeRestockCooldown(tradeToChange);

                            // Left adds and right subtracts, and shift raises the step from 1 to
                            // 5. Example: weight 98 with shift-left becomes min(103, 100) = 100,
                            // and weight 3 with shift-right becomes max(−2, 1) = 1. Any other
                            // click type leaves the value as it was but still rewrites the trade,
                            // saves it and shows the success message.
                            ClickType clickType = event.getClick();
                            if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) {
                                weight = (clickType == ClickType.SHIFT_LEFT) ? Math.min(weight + 5, MaximumWeight) : Math.min(weight + 1, MaximumWeight);
                            } else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) {
                                weight = (clickType == ClickType.SHIFT_RIGHT) ? Math.max(weight - 5, MinimumWeight) : Math.max(weight - 1, MinimumWeight);
                            }

                            // The item stacks are not stored on their own; they are decoded from
                            // the trade string so getCustomTradeString can encode them again with
                            // the new numbers.
                            try {
                                // Deserialize the current trade
                                ItemStack[] tradeItems = deserializeCustomTrade(tradeToChange);

                                assert tradeItems != null;
                                // The argument order (three stacks, weight, max stock, cooldown,
                                // level, experience, per-player limit, restock) must match the
                                // order the input screen uses when it first adds a trade, or the
                                // fields would be read back in the wrong places.
                                String updatedTrade = getCustomTradeString(tradeItems[0], tradeItems[1], tradeItems[2], weight, maxStock, tradeCooldown, tradeLevel, tradeExp, perPlayerLimit, restockCooldown);

                                // set replaces the entry in place, so the trade keeps its position
                                // and stays on the same page and row.
                                customTrades.set(indexToChange, updatedTrade);
                                // Settings is updated first so the refresh below, which reads
                                // Settings, shows the new value. The same list is then written to
                                // the main config file.
                                Settings.put("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades);
                                updateConfigFile("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades, MAIN_CONFIG_FILE);

                                sendActionbar(p, ChatColor.GREEN + "Trade chance successfully updated.");

                            } catch (IOException | ClassNotFoundException e) {
                                // If decoding or encoding fails, nothing is stored, and the early
                                // return skips the refresh, so the buttons keep showing the old
                                // value.
                                log.warning("Error updating trade string: " + e.getMessage());
                                SendRedActionBar(p, "Error updating trade. Please try again.");
                                return;
                            }

                            // Both controls of the pair are rebuilt from Settings.
                            // updateItemMetaForCustomTrades only edits the stacks' meta, so
                            // updateItem has to push each stack into its slot (9 and 27 for
                            // weight) before update redraws the menu.
                            updateItemMetaForCustomTrades(items, 9, gui, villagerType); // Weight
                            updateItemMetaForCustomTrades(items, 10, gui, villagerType); // Weight

                            gui.updateItem(9, items[9]);
                            gui.updateItem(27, items[10]);
                            gui.update();

                        } else {
                            // Reached when the page holds fewer trades than the pressed control
                            // expects.
                            SendRedActionBar(p, "Invalid trade index.");
                        }

                    } else {
                        PlayerFailSoundForPlayer(p);
                    }

                } else if (finalI == 11 || finalI == 12) {
                    // Max Stock

                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    // Max stock has the same 1–100 clamp and the same 1 and 5 steps as weight.
                    // Only the edited field, the message and the target slots 0 and 36 differ.
                    int MaximumStock = 100;
                    int MinimumStock = 1;

                    if (tradeSlotOne != null && tradeSlotThree != null) {

                        int pageNumber = gui.getCurrentPageNum();

                        List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));

                        int indexToChange = 2 * (pageNumber - 1);

                        if (finalI == 12) {
                            indexToChange = (2 * (pageNumber - 1) + 1);
                        }

                        if (!customTrades.isEmpty() && indexToChange >= 0 && indexToChange < customTrades.size()) {

                            String tradeToChange = customTrades.get(indexToChange);
                            int weight = getTradeWeight(tradeToChange);
                            int maxStock = getMaxTradeUses(tradeToChange);
                            int tradeCooldown = getCustomTradeCooldown(tradeToChange);
                            String tradeLevel = getCustomTradeLevel(tradeToChange);
                            int tradeExp = getCustomTradeExp(tradeToChange);
                            int perPlayerLimit = getPerPlayerLimit(tradeToChange);
                            int restockCooldown = getCustomTradeRestockCooldown(tradeToChange);

                            ClickType clickType = event.getClick();
                            if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) {
                                // Example: max stock 1 with right-click stays at max(0, 1) = 1, so
                                // this control can never save a trade with zero stock.
                                maxStock = (clickType == ClickType.SHIFT_LEFT) ? Math.min(maxStock + 5, MaximumStock) : Math.min(maxStock + 1, MaximumStock);
                            } else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) {
                                maxStock = (clickType == ClickType.SHIFT_RIGHT) ? Math.max(maxStock - 5, MinimumStock) : Math.max(maxStock - 1, MinimumStock);
                            }

                            try {
                                // Deserialize the current trade
                                ItemStack[] tradeItems = deserializeCustomTrade(tradeToChange);

                                assert tradeItems != null;
                                String updatedTrade = getCustomTradeString(tradeItems[0], tradeItems[1], tradeItems[2], weight, maxStock, tradeCooldown, tradeLevel, tradeExp, perPlayerLimit, restockCooldown);

                                customTrades.set(indexToChange, updatedTrade);
                                Settings.put("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades);
                                updateConfigFile("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades, MAIN_CONFIG_FILE);

                                sendActionbar(p, ChatColor.GREEN + "Trade max stock successfully updated.");

                            } catch (IOException | ClassNotFoundException e) {
                                log.warning("Error updating trade string: " + e.getMessage());
                                SendRedActionBar(p, "Error updating trade. Please try again.");
                                return;
                            }

                            updateItemMetaForCustomTrades(items, 11, gui, villagerType);
                            updateItemMetaForCustomTrades(items, 12, gui, villagerType);

                            // Slots 0 and 36 are where the initial layout placed the max-stock
                            // pair. The two places have to agree.
                            gui.updateItem(0, items[11]);
                            gui.updateItem(36, items[12]);
                            gui.update();

                        } else {
                            SendRedActionBar(p, "Invalid trade index.");
                        }

                    } else {
                        PlayerFailSoundForPlayer(p);
                    }

                } else if (finalI == 13 || finalI == 14) {
                    // Trade Cooldown

                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    // Cooldown runs from 0 to 604800 seconds. Shift steps by 60, so one
                    // shift-click moves a whole minute.
                    int MaximumCooldown = 604800; // 7 Days
                    int MinimumCooldown = 0;

                    if (tradeSlotOne != null && tradeSlotThree != null) {

                        int pageNumber = gui.getCurrentPageNum();

                        List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));

                        int indexToChange = 2 * (pageNumber - 1);

                        if (finalI == 14) {
                            indexToChange = (2 * (pageNumber - 1) + 1);
                        }

                        if (!customTrades.isEmpty() && indexToChange >= 0 && indexToChange < customTrades.size()) {

                            String tradeToChange = customTrades.get(indexToChange);
                            int weight = getTradeWeight(tradeToChange);
                            int maxStock = getMaxTradeUses(tradeToChange);
                            int tradeCooldown = getCustomTradeCooldown(tradeToChange);
                            String tradeLevel = getCustomTradeLevel(tradeToChange);
                            int tradeExp = getCustomTradeExp(tradeToChange);
                            int perPlayerLimit = getPerPlayerLimit(tradeToChange);
                            int restockCooldown = getCustomTradeRestockCooldown(tradeToChange);

                            ClickType clickType = event.getClick();
                            if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) {
                                // Example: 30 seconds with shift-right gives max(−30, 0) = 0, and
                                // 604790 with shift-left gives min(604850, 604800) = 604800.
                                tradeCooldown = (clickType == ClickType.SHIFT_LEFT) ? Math.min(tradeCooldown + 60, MaximumCooldown) : Math.min(tradeCooldown + 1, MaximumCooldown);
                            } else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) {
                                tradeCooldown = (clickType == ClickType.SHIFT_RIGHT) ? Math.max(tradeCooldown - 60, MinimumCooldown) : Math.max(tradeCooldown - 1, MinimumCooldown);
                            }

                            try {
                                // Deserialize the current trade
                                ItemStack[] tradeItems = deserializeCustomTrade(tradeToChange);

                                assert tradeItems != null;
                                String updatedTrade = getCustomTradeString(tradeItems[0], tradeItems[1], tradeItems[2], weight, maxStock, tradeCooldown, tradeLevel, tradeExp, perPlayerLimit, restockCooldown);

                                customTrades.set(indexToChange, updatedTrade);
                                Settings.put("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades);
                                updateConfigFile("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades, MAIN_CONFIG_FILE);

                                sendActionbar(p, ChatColor.GREEN + "Trade cooldown successfully updated.");

                            } catch (IOException | ClassNotFoundException e) {
                                log.warning("Error updating trade string: " + e.getMessage());
                                SendRedActionBar(p, "Error updating trade. Please try again.");
                                return;
                            }

                            updateItemMetaForCustomTrades(items, 13, gui, villagerType);
                            updateItemMetaForCustomTrades(items, 14, gui, villagerType);

                            // Slots 1 and 37 hold the cooldown pair.
                            gui.updateItem(1, items[13]);
                            gui.updateItem(37, items[14]);
                            gui.update();

                        } else {
                            SendRedActionBar(p, "Invalid trade index.");
                        }

                    } else {
                        PlayerFailSoundForPlayer(p);
                    }

                } else if (finalI == 15 || finalI == 16) {

                    // Trade Level

                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    // Level has no numeric limits of its own. The stored name is turned into a
                    // rank from 1 to 5, stepped, and turned back into a name.
                    if (tradeSlotOne != null && tradeSlotThree != null) {

                        int pageNumber = gui.getCurrentPageNum();

                        List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));

                        int indexToChange = 2 * (pageNumber - 1);

                        if (finalI == 16) {
                            indexToChange = (2 * (pageNumber - 1) + 1);
                        }

                        if (!customTrades.isEmpty() && indexToChange >= 0 && indexToChange < customTrades.size()) {

                            String tradeToChange = customTrades.get(indexToChange);
                            int weight = getTradeWeight(tradeToChange);
                            int maxStock = getMaxTradeUses(tradeToChange);
                            int tradeCooldown = getCustomTradeCooldown(tradeToChange);
                            int tradeExp = getCustomTradeExp(tradeToChange);
                            int perPlayerLimit = getPerPlayerLimit(tradeToChange);
                            int restockCooldown = getCustomTradeRestockCooldown(tradeToChange);

                            // Define mappings between integer levels and string levels
                            Map<Integer, String> villagerLevels = new HashMap<>();
                            // The two maps translate between the stored level names and ranks 1–5,
                            // so a click can move one rank at a time in either direction.
                            villagerLevels.put(1, "NOVICE");
                            villagerLevels.put(2, "APPRENTICE");
                            villagerLevels.put(3, "JOURNEYMAN");
                            villagerLevels.put(4, "EXPERT");
                            villagerLevels.put(5, "MASTER");

                            Map<String, Integer> villagerLevelReverse = new HashMap<>();
                            villagerLevelReverse.put("NOVICE", 1);
                            villagerLevelReverse.put("APPRENTICE", 2);
                            villagerLevelReverse.put("JOURNEYMAN", 3);
                            villagerLevelReverse.put("EXPERT", 4);
                            villagerLevelReverse.put("MASTER", 5);

                            // Retrieve current trade level from configuration and convert to integer
                            String tradeLevel = getCustomTradeLevel(tradeToChange);
                            // The stored name is upper-cased before lookup. A name missing from
                            // the map counts as rank 1 (NOVICE), so the first left-click on such a
                            // trade stores APPRENTICE.
                            int currentLevel = villagerLevelReverse.getOrDefault(tradeLevel.toUpperCase(), 1);

                            // Adjust trade level based on click type
                            ClickType clickType = event.getClick();
                            // Shift makes no difference here: both left clicks raise one rank and
                            // both right clicks lower one, clamped to NOVICE at the bottom and
                            // MASTER at the top.
                            if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) {
                                currentLevel = Math.min(currentLevel + 1, 5); // Increase level, max is 5
                            } else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) {
                                currentLevel = Math.max(currentLevel - 1, 1); // Decrease level, min is 1
                            }

                            // Convert back to string level
                            String newTradeLevel = villagerLevels.get(currentLevel);

                            try {
                                // Deserialize the current trade
                                ItemStack[] tradeItems = deserializeCustomTrade(tradeToChange);

                                assert tradeItems != null;
                                // The new level name takes the old one's place. The other six
                                // fields go back unchanged.
                                String updatedTrade = getCustomTradeString(tradeItems[0], tradeItems[1], tradeItems[2], weight, maxStock, tradeCooldown, newTradeLevel, tradeExp, perPlayerLimit, restockCooldown);

                                customTrades.set(indexToChange, updatedTrade);
                                Settings.put("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades);
                                updateConfigFile("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades, MAIN_CONFIG_FILE);

                                sendActionbar(p, ChatColor.GREEN + "Trade level successfully updated.");

                            } catch (IOException | ClassNotFoundException e) {
                                log.warning("Error updating trade string: " + e.getMessage());
                                SendRedActionBar(p, "Error updating trade. Please try again.");
                                return;
                            }

                            updateItemMetaForCustomTrades(items, 15, gui, villagerType);
                            updateItemMetaForCustomTrades(items, 16, gui, villagerType);

                            // Slots 10 and 28 hold the level pair.
                            gui.updateItem(10, items[15]);
                            gui.updateItem(28, items[16]);
                            gui.update();

                        } else {
                            SendRedActionBar(p, "Invalid trade index.");
                        }

                    } else {
                        PlayerFailSoundForPlayer(p);
                    }

                } else if (finalI == 17 || finalI == 18) {
                    // Trade experience

                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    // Experience is clamped to 0–30 with steps of 1 and 5. The lore notes that it
                    // does not apply to wandering traders.
                    int MaximumExperience = 30;
                    int MinimumExperience = 0;

                    if (tradeSlotOne != null && tradeSlotThree != null) {

                        int pageNumber = gui.getCurrentPageNum();

                        List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));

                        int indexToChange = 2 * (pageNumber - 1);

                        if (finalI == 18) {
                            indexToChange = (2 * (pageNumber - 1) + 1);
                        }

                        if (!customTrades.isEmpty() && indexToChange >= 0 && indexToChange < customTrades.size()) {

                            String tradeToChange = customTrades.get(indexToChange);
                            int weight = getTradeWeight(tradeToChange);
                            int maxStock = getMaxTradeUses(tradeToChange);
                            int tradeCooldown = getCustomTradeCooldown(tradeToChange);
                            String tradeLevel = getCustomTradeLevel(tradeToChange);
                            int tradeExp = getCustomTradeExp(tradeToChange);
                            int perPlayerLimit = getPerPlayerLimit(tradeToChange);
                            int restockCooldown = getCustomTradeRestockCooldown(tradeToChange);

                            ClickType clickType = event.getClick();
                            if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) {
                                // Example: 28 with shift-left gives min(33, 30) = 30, and 2 with
                                // shift-right gives max(−3, 0) = 0.
                                tradeExp = (clickType == ClickType.SHIFT_LEFT) ? Math.min(tradeExp + 5, MaximumExperience) : Math.min(tradeExp + 1, MaximumExperience);
                            } else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) {
                                tradeExp = (clickType == ClickType.SHIFT_RIGHT) ? Math.max(tradeExp - 5, MinimumExperience) : Math.max(tradeExp - 1, MinimumExperience);
                            }

                            try {
                                // Deserialize the current trade
                                ItemStack[] tradeItems = deserializeCustomTrade(tradeToChange);

                                assert tradeItems != null;
                                String updatedTrade = getCustomTradeString(tradeItems[0], tradeItems[1], tradeItems[2], weight, maxStock, tradeCooldown, tradeLevel, tradeExp, perPlayerLimit, restockCooldown);

                                customTrades.set(indexToChange, updatedTrade);
                                Settings.put("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades);
                                updateConfigFile("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades, MAIN_CONFIG_FILE);

                                sendActionbar(p, ChatColor.GREEN + "Trade experience successfully updated.");

                            } catch (IOException | ClassNotFoundException e) {
                                log.warning("Error updating trade string: " + e.getMessage());
                                SendRedActionBar(p, "Error updating trade. Please try again.");
                                return;
                            }

                            updateItemMetaForCustomTrades(items, 17, gui, villagerType);
                            updateItemMetaForCustomTrades(items, 18, gui, villagerType);

                            // Slots 7 and 43 hold the experience pair.
                            gui.updateItem(7, items[17]);
                            gui.updateItem(43, items[18]);
                            gui.update();

                        } else {
                            SendRedActionBar(p, "Invalid trade index.");
                        }

                    } else {
                        PlayerFailSoundForPlayer(p);
                    }

                } else if (finalI == 19 || finalI == 20) {

                    // Per-Player Limit

                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    // The per-player limit runs from 0 to 100. Unlike max stock, its floor of 0
                    // can be reached.
                    int MaximumLimit = 100;
                    int MinimumLimit = 0;

                    if (tradeSlotOne != null && tradeSlotThree != null) {

                        int pageNumber = gui.getCurrentPageNum();

                        List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));

                        int indexToChange = 2 * (pageNumber - 1);

                        if (finalI == 20) {
                            indexToChange = (2 * (pageNumber - 1) + 1);
                        }

                        if (!customTrades.isEmpty() && indexToChange >= 0 && indexToChange < customTrades.size()) {

                            String tradeToChange = customTrades.get(indexToChange);
                            int weight = getTradeWeight(tradeToChange);
                            int maxStock = getMaxTradeUses(tradeToChange);
                            int tradeCooldown = getCustomTradeCooldown(tradeToChange);
                            String tradeLevel = getCustomTradeLevel(tradeToChange);
                            int tradeExp = getCustomTradeExp(tradeToChange);
                            int perPlayerLimit = getPerPlayerLimit(tradeToChange);
                            int restockCooldown = getCustomTradeRestockCooldown(tradeToChange);

                            ClickType clickType = event.getClick();
                            if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) {
                                // Example: 98 with shift-left gives min(103, 100) = 100, and 1
                                // with right-click gives max(0, 0) = 0.
                                perPlayerLimit = (clickType == ClickType.SHIFT_LEFT) ? Math.min(perPlayerLimit + 5, MaximumLimit) : Math.min(perPlayerLimit + 1, MaximumLimit);
                            } else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) {
                                perPlayerLimit = (clickType == ClickType.SHIFT_RIGHT) ? Math.max(perPlayerLimit - 5, MinimumLimit) : Math.max(perPlayerLimit - 1, MinimumLimit);
                            }

                            try {
                                // Deserialize the current trade
                                ItemStack[] tradeItems = deserializeCustomTrade(tradeToChange);

                                assert tradeItems != null;
                                String updatedTrade = getCustomTradeString(tradeItems[0], tradeItems[1], tradeItems[2], weight, maxStock, tradeCooldown, tradeLevel, tradeExp, perPlayerLimit, restockCooldown);

                                customTrades.set(indexToChange, updatedTrade);
                                Settings.put("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades);
                                updateConfigFile("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades, MAIN_CONFIG_FILE);

                                sendActionbar(p, ChatColor.GREEN + "Trade Per-Player Limit successfully updated.");

                            } catch (IOException | ClassNotFoundException e) {
                                log.warning("Error updating trade string: " + e.getMessage());
                                SendRedActionBar(p, "Error updating trade. Please try again.");
                                return;
                            }

                            updateItemMetaForCustomTrades(items, 19, gui, villagerType);
                            updateItemMetaForCustomTrades(items, 20, gui, villagerType);

                            // Slots 16 and 34 hold the limit pair.
                            gui.updateItem(16, items[19]);
                            gui.updateItem(34, items[20]);
                            gui.update();

                        } else {
                            SendRedActionBar(p, "Invalid trade index.");
                        }

                    } else {
                        PlayerFailSoundForPlayer(p);
                    }

                } else if (finalI == 21 || finalI == 22) {

                    // Restock Timer

                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    // The restock timer is capped at 10080, and its floor of 0 is written inline
                    // below. Shift steps by 10. The lore gives the unit as minutes and says that 0
                    // makes the trade behave like a normal trade.
                    int MaximumTimer = 10080;

                    if (tradeSlotOne != null && tradeSlotThree != null) {

                        int pageNumber = gui.getCurrentPageNum();

                        List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));

                        int indexToChange = 2 * (pageNumber - 1);

                        if (finalI == 22) {
                            indexToChange = (2 * (pageNumber - 1) + 1);
                        }

                        if (!customTrades.isEmpty() && indexToChange >= 0 && indexToChange < customTrades.size()) {

                            String tradeToChange = customTrades.get(indexToChange);
                            int weight = getTradeWeight(tradeToChange);
                            int maxStock = getMaxTradeUses(tradeToChange);
                            int tradeCooldown = getCustomTradeCooldown(tradeToChange);
                            String tradeLevel = getCustomTradeLevel(tradeToChange);
                            int tradeExp = getCustomTradeExp(tradeToChange);
                            int perPlayerLimit = getPerPlayerLimit(tradeToChange);
                            int restockCooldown = getCustomTradeRestockCooldown(tradeToChange);

                            ClickType clickType = event.getClick();
                            if (clickType == ClickType.LEFT || clickType == ClickType.SHIFT_LEFT) {
                                // Example: 5 with shift-right gives max(−5, 0) = 0, and 10075 with
                                // shift-left gives min(10085, 10080) = 10080.
                                restockCooldown = (clickType == ClickType.SHIFT_LEFT) ? Math.min(restockCooldown + 10, MaximumTimer) : Math.min(restockCooldown + 1, MaximumTimer);
                            } else if (clickType == ClickType.RIGHT || clickType == ClickType.SHIFT_RIGHT) {
                                restockCooldown = (clickType == ClickType.SHIFT_RIGHT) ? Math.max(restockCooldown - 10, 0) : Math.max(restockCooldown - 1, 0);
                            }

                            try {
                                // Deserialize the current trade
                                ItemStack[] tradeItems = deserializeCustomTrade(tradeToChange);

                                assert tradeItems != null;
                                String updatedTrade = getCustomTradeString(tradeItems[0], tradeItems[1], tradeItems[2], weight, maxStock, tradeCooldown, tradeLevel, tradeExp, perPlayerLimit, restockCooldown);

                                customTrades.set(indexToChange, updatedTrade);
                                Settings.put("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades);
                                updateConfigFile("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades, MAIN_CONFIG_FILE);

                                sendActionbar(p, ChatColor.GREEN + "Trade Restock Timer successfully updated.");

                            } catch (IOException | ClassNotFoundException e) {
                                log.warning("Error updating trade string: " + e.getMessage());
                                SendRedActionBar(p, "Error updating trade. Please try again.");
                                return;
                            }

                            updateItemMetaForCustomTrades(items, 21, gui, villagerType);
                            updateItemMetaForCustomTrades(items, 22, gui, villagerType);

                            // Slots 8 and 44 hold the restock pair.
                            gui.updateItem(8, items[21]);
                            gui.updateItem(44, items[22]);
                            gui.update();

                        } else {
                            SendRedActionBar(p, "Invalid trade index.");
                        }

                    } else {
                        PlayerFailSoundForPlayer(p);
                    }

                } else if (itemNames[finalI].equalsIgnoreCase("Back")) {

                    // Back builds a new overview instead of returning to an earlier instance, and
                    // opening it replaces this menu for the player.
                    Gui TraderOverviewDisplay = createTraderOverviewGUI(p, villagerType, villagerBlock);
                    if (TraderOverviewDisplay != null) {
                        TraderOverviewDisplay.open(p);
                    }

                } else if (itemNames[finalI].equalsIgnoreCase("Previous")) {
                    // gui.previous runs first, so getCurrentPageNum inside each refresh already
                    // sees the new page. Then all 14 controls are rebuilt, because each one shows
                    // a value from the two trades on the page now in view.
                    gui.previous();

                    updateItemMetaForCustomTrades(items, 9, gui, villagerType); // Weight
                    updateItemMetaForCustomTrades(items, 10, gui, villagerType); // Weight
                    updateItemMetaForCustomTrades(items, 11, gui, villagerType); // Max Stock
                    updateItemMetaForCustomTrades(items, 12, gui, villagerType); // Max Stock
                    updateItemMetaForCustomTrades(items, 13, gui, villagerType); // Cooldown
                    updateItemMetaForCustomTrades(items, 14, gui, villagerType); // Cooldown
                    updateItemMetaForCustomTrades(items, 15, gui, villagerType); // Level
                    updateItemMetaForCustomTrades(items, 16, gui, villagerType); // Level
                    updateItemMetaForCustomTrades(items, 17, gui, villagerType); // Experience
                    updateItemMetaForCustomTrades(items, 18, gui, villagerType); // Experience
                    updateItemMetaForCustomTrades(items, 19, gui, villagerType); // Limit
                    updateItemMetaForCustomTrades(items, 20, gui, villagerType); // Limit
                    updateItemMetaForCustomTrades(items, 21, gui, villagerType); // Restock Timers
                    updateItemMetaForCustomTrades(items, 22, gui, villagerType); // Restock Timers

                    // These slot numbers must match the initial placement further down. A control
                    // moved there must also move here, in the Next branch and in its edit branch.
                    gui.updateItem(9, items[9]); // Weight
                    gui.updateItem(27, items[10]); // Weight
                    gui.updateItem(0, items[11]); // Max Stock
                    gui.updateItem(36, items[12]); // Max Stock
                    gui.updateItem(1, items[13]); // Cooldown
                    gui.updateItem(37, items[14]); // Cooldown
                    gui.updateItem(10, items[15]); // Level
                    gui.updateItem(28, items[16]); // Level
                    gui.updateItem(7, items[17]); // Experience
                    gui.updateItem(43, items[18]); // Experience
                    gui.updateItem(16, items[19]); // Limit
                    gui.updateItem(34, items[20]); // Limit
                    gui.updateItem(8, items[21]); // Restock Timers
                    gui.updateItem(44, items[22]); // Restock Timers

                    gui.update();

                } else if (itemNames[finalI].equalsIgnoreCase("Next")) {
                    // Same refresh as Previous, in the same order, after moving forward a page.
                    gui.next();

                    updateItemMetaForCustomTrades(items, 9, gui, villagerType); // Weight
                    updateItemMetaForCustomTrades(items, 10, gui, villagerType); // Weight
                    updateItemMetaForCustomTrades(items, 11, gui, villagerType); // Max Stock
                    updateItemMetaForCustomTrades(items, 12, gui, villagerType); // Max Stock
                    updateItemMetaForCustomTrades(items, 13, gui, villagerType); // Cooldown
                    updateItemMetaForCustomTrades(items, 14, gui, villagerType); // Cooldown
                    updateItemMetaForCustomTrades(items, 15, gui, villagerType); // Level
                    updateItemMetaForCustomTrades(items, 16, gui, villagerType); // Level
                    updateItemMetaForCustomTrades(items, 17, gui, villagerType); // Experience
                    updateItemMetaForCustomTrades(items, 18, gui, villagerType); // Experience
                    updateItemMetaForCustomTrades(items, 19, gui, villagerType); // Limit
                    updateItemMetaForCustomTrades(items, 20, gui, villagerType); // Limit
                    updateItemMetaForCustomTrades(items, 21, gui, villagerType); // Restock Timers
                    updateItemMetaForCustomTrades(items, 22, gui, villagerType); // Restock Timers

                    gui.updateItem(9, items[9]); // Weight
                    gui.updateItem(27, items[10]); // Weight
                    gui.updateItem(0, items[11]); // Max Stock
                    gui.updateItem(36, items[12]); // Max Stock
                    gui.updateItem(1, items[13]); // Cooldown
                    gui.updateItem(37, items[14]); // Cooldown
                    gui.updateItem(10, items[15]); // Level
                    gui.updateItem(28, items[16]); // Level
                    gui.updateItem(7, items[17]); // Experience
                    gui.updateItem(43, items[18]); // Experience
                    gui.updateItem(16, items[19]); // Limit
                    gui.updateItem(34, items[20]); // Limit
                    gui.updateItem(8, items[21]); // Restock Timers
                    gui.updateItem(44, items[22]); // Restock Timers

                    gui.update();

                } else if ("Remove".equalsIgnoreCase(itemNames[finalI]) && (finalI == 3 || finalI == 6)) {

                    // Index 3 sits at slot 17 beside the top trade, and index 6 at slot 35 beside
                    // the bottom trade. Removal is guarded by the same top-row check as the edit
                    // controls.
                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    if (tradeSlotOne != null && tradeSlotThree != null) {
                        // Proceed with removing the selected trade
                        List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));
                        // Example: Remove at slot 35 on page 2 targets entry 2×(2−1)+1 = 3.
                        int pageNumber = gui.getCurrentPageNum();
                        int indexToRemove = 2 * (pageNumber - 1); // Adjust for 0-based indexing, left button is always even

                        if (finalI == 6) {
                            indexToRemove = (2 * (pageNumber - 1) + 1);  // Right button is always odd
                        }

                        // An empty list and a button whose row holds no trade get different
                        // messages.
                        if (!customTrades.isEmpty()) {
                            if (indexToRemove >= 0 && indexToRemove < customTrades.size()) {

                                // The serialized string is captured before the list is edited, so
                                // the background task still knows which trade to strip from live
                                // traders after the entry is gone.
                                String serializedCustomTrade = customTrades.get(indexToRemove);

                                // Deserialize the trade asynchronously
                                Bukkit.getScheduler().runTaskAsynchronously(TradeManager_2.getPlugin(), () -> {
                                    // Decoding runs off the main thread, and only its result is
                                    // passed back to the main-thread task below.
                                    try {
                                        ItemStack[] CustomItemToRemove = deserializeCustomTrade(serializedCustomTrade);
                                        // Now safely use the deserialized trade

                                        Bukkit.getScheduler().runTask(TradeManager_2.getPlugin(), () -> {

                                            // Entity lists and recipes are changed inside runTask,
                                            // which runs on the main server thread as Bukkit
                                            // requires for world and entity access. Every entity
                                            // of the matching class that each world returns is
                                            // checked.
                                            for (World world : Bukkit.getWorlds()) {

                                                // Worlds named in the disabled-worlds setting are
                                                // left alone.
                                                if (Settings.getStringList(SETTINGS_DISABLED_WORLDS.getKey()).contains(world.getName())) {
                                                    continue;
                                                }

                                                // Wandering traders are picked by entity class when
                                                // villagerType is Wandering-Trader. For any other
                                                // type, a villager is picked when its profession
                                                // name equals villagerType ignoring case, for
                                                // example FARMER against Farmer.
                                                if ("Wandering-Trader".equalsIgnoreCase(villagerType)) {
                                                    for (WanderingTrader trader : world.getEntitiesByClass(WanderingTrader.class)) {
                                                        // The recipe list is copied so removeIf can edit it.
                                                        // The whole filtered list is then written back with
                                                        // setRecipes.
                                                        List<MerchantRecipe> recipes = new ArrayList<>(trader.getRecipes());
                                                        if (recipes.isEmpty()) {
                                                            continue;
                                                        }

                                                        // A recipe is removed when its first ingredient and
                                                        // its result match the stored first cost and result.
                                                        // The second ingredient is compared only when the
                                                        // recipe has one and the stored second cost is
                                                        // neither null nor a barrier. Otherwise it is
                                                        // ignored, so recipes that differ from the stored
                                                        // trade only in their second ingredient are removed
                                                        // as well.
                                                        recipes.removeIf(recipe -> {
                                                            ItemStack cost1 = recipe.getIngredients().get(0);
                                                            ItemStack cost2 = recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null;
                                                            ItemStack result = recipe.getResult();
                                                            assert CustomItemToRemove != null;
                                                            boolean matches = itemsMatch(cost1, CustomItemToRemove[0]) && itemsMatch(result, CustomItemToRemove[2]);
                                                            if (cost2 != null && CustomItemToRemove[1] != null && CustomItemToRemove[1].getType() != Material.BARRIER) {
                                                                matches = matches && itemsMatch(cost2, CustomItemToRemove[1]);
                                                            }
                                                            return matches;
                                                        });

                                                        trader.setRecipes(recipes);
                                                    }
                                                } else {
                                                    for (Villager villager : world.getEntitiesByClass(Villager.class)) {
                                                        // Villagers of any other profession keep all their
                                                        // recipes.
                                                        if (!villager.getProfession().toString().equalsIgnoreCase(villagerType)) {
                                                            continue;
                                                        }

                                                        List<MerchantRecipe> recipes = new ArrayList<>(villager.getRecipes());
                                                        if (recipes.isEmpty()) {
                                                            continue;
                                                        }

                                                        recipes.removeIf(recipe -> {
                                                            ItemStack cost1 = recipe.getIngredients().get(0);
                                                            ItemStack cost2 = recipe.getIngredients().size() > 1 ? recipe.getIngredients().get(1) : null;
                                                            ItemStack result = recipe.getResult();
                                                            assert CustomItemToRemove != null;
                                                            boolean matches = itemsMatch(cost1, CustomItemToRemove[0]) && itemsMatch(result, CustomItemToRemove[2]);
                                                            if (cost2 != null && CustomItemToRemove[1] != null && CustomItemToRemove[1].getType() != Material.BARRIER) {
                                                                matches = matches && itemsMatch(cost2, CustomItemToRemove[1]);
                                                            }
                                                            return matches;
                                                        });

                                                        villager.setRecipes(recipes);
                                                    }
                                                }
                                            }
                                        });
                                    } catch (IOException | ClassNotFoundException e) {
                                        // A decoding failure here surfaces as an exception inside
                                        // the scheduler task. The config entry is removed on the
                                        // click path either way.
                                        throw new RuntimeException(e);
                                    }
                                });

                                // The stored entry is removed right after the task is scheduled,
                                // without waiting for it. Later entries move up one place, so each
                                // of them now belongs to the previous row or page.
                                customTrades.remove(indexToRemove);
                                Settings.put("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades);
                                updateConfigFile("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades, MAIN_CONFIG_FILE);

                                // The paginated trade stacks were added once when this menu was
                                // built and are not removed here, so the player is sent to a newly
                                // built overview instead of staying on this page.
                                SendGreenActionBar(p, "Deleted trade successfully.");

                                // Return to the trader overview
                                Gui TraderOverviewDisplay = createTraderOverviewGUI(p, villagerType, villagerBlock);
                                if (TraderOverviewDisplay != null) {
                                    TraderOverviewDisplay.open(p);
                                }

                            } else {
                                SendRedActionBar(p, "There is no custom trade to delete in this slot.");
                            }

                        } else {
                            SendRedActionBar(p, "You don't have any custom trades to remove.");
                        }

                    } else {
                        PlayerFailSoundForPlayer(p);
                    }
                }
            });
        }

        // Set each items meta here since we're using updateItemMetaForCustomTrades with additional GuiItem's
        items[0].setItemStack(getVillagerHeadItem(villagerType));

        // The page number is read once. At build time the menu is on its first page, so every
        // control starts out showing entries 0 and 1.
        int pageNumber = gui.getCurrentPageNum();

        // This pass gives each button its final name and lore by writing meta straight onto the
        // GuiItem stacks that setItem places later. getItemMeta returns the stack's current meta,
        // so the glint added earlier is kept.
        for (int i = 0; i < items.length; i++) {
            ItemMeta meta = Objects.requireNonNull(items[i].getItemStack().getItemMeta());
            meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
            meta.setDisplayName(ChatColor.WHITE + itemNames[i]);

            // Each pair block repeats the index rule used by the click handlers and by
            // updateItemMetaForCustomTrades. If the rule changes, all three places must change
            // together.
            if (i == 9 || i == 10) { // Weight

                List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));
                int indexToChange = 2 * (pageNumber - 1);

                if (i == 10) {
                    indexToChange = (2 * (pageNumber - 1) + 1);
                }

                // With no trade at that position the name falls back to N/A. A bottom control
                // shows this on a page holding a single trade.
                if (indexToChange >= 0 && indexToChange < customTrades.size()) {
                    String tradeToChange = customTrades.get(indexToChange);
                    int weight = getTradeWeight(tradeToChange);
                    meta.setDisplayName(ChatColor.WHITE + "Trade Chance: " + weight + "%");
                } else {
                    meta.setDisplayName(ChatColor.WHITE + "Trade Chance: N/A");
                }

                // The lore repeats the steps coded in the weight branch (1 and 5). Keep the two in
                // sync when a step changes.
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "These are the odds of this custom trade appearing.");
                meta.setLore(lore);
            }

            if (i == 11 || i == 12) { // Max Stock


                List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));
                int indexToChange = 2 * (pageNumber - 1);

                if (i == 12) {
                    indexToChange = (2 * (pageNumber - 1) + 1);
                }

                if (indexToChange >= 0 && indexToChange < customTrades.size()) {
                    String tradeToChange = customTrades.get(indexToChange);
                    int maxStock = getMaxTradeUses(tradeToChange);
                    meta.setDisplayName(ChatColor.WHITE + "Max Stock: " + maxStock);
                } else {
                    meta.setDisplayName(ChatColor.WHITE + "Max Stock: N/A");
                }

                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the max amount a player can trade");
                lore.add(ChatColor.GOLD + "before having to wait for a re-stock.");
                meta.setLore(lore);
            }

            if (i == 13 || i == 14) { // Cooldown

                List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));
                int indexToChange = 2 * (pageNumber - 1);

                if (i == 14) {
                    indexToChange = (2 * (pageNumber - 1) + 1);
                }

                if (indexToChange >= 0 && indexToChange < customTrades.size()) {
                    String tradeToChange = customTrades.get(indexToChange);
                    int tradeCooldown = getCustomTradeCooldown(tradeToChange);
                    meta.setDisplayName(ChatColor.WHITE + "Cooldown: " + tradeCooldown);
                } else {
                    meta.setDisplayName(ChatColor.WHITE + "Cooldown: N/A");
                }

                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                // The shift step of 60 matches the cooldown click branch.
                lore.add(ChatColor.YELLOW + "Shift + LMB (+60) | Shift + RMB (-60)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the trade cooldown a player would");
                lore.add(ChatColor.GOLD + "have to wait in seconds before trading again.");
                meta.setLore(lore);
            }

            if (i == 15 || i == 16) { // Level

                List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));
                int indexToChange = 2 * (pageNumber - 1);

                if (i == 16) {
                    indexToChange = (2 * (pageNumber - 1) + 1);
                }

                if (indexToChange >= 0 && indexToChange < customTrades.size()) {
                    String tradeToChange = customTrades.get(indexToChange);
                    String tradeLevel = getCustomTradeLevel(tradeToChange);
                    // The level is shown upper-cased, and the click branch upper-cases it too
                    // before looking it up.
                    meta.setDisplayName(ChatColor.WHITE + "Level: " + tradeLevel.toUpperCase());
                } else {
                    meta.setDisplayName(ChatColor.WHITE + "Level: N/A");
                }

                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (Increase Level) | RMB (Decrease Level)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the trade level a villager will");
                lore.add(ChatColor.GOLD + "require to be for a chance to get the trade.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");

                meta.setLore(lore);
            }

            if (i == 17 || i == 18) { // Experience

                List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));
                int indexToChange = 2 * (pageNumber - 1);

                if (i == 18) {
                    indexToChange = (2 * (pageNumber - 1) + 1);
                }

                if (indexToChange >= 0 && indexToChange < customTrades.size()) {
                    String tradeToChange = customTrades.get(indexToChange);
                    int tradeExp = getCustomTradeExp(tradeToChange);
                    meta.setDisplayName(ChatColor.WHITE + "Experience: " + tradeExp);
                } else {
                    meta.setDisplayName(ChatColor.WHITE + "Experience: N/A");
                }

                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the trade experience a villager will");
                lore.add(ChatColor.GOLD + "get when the trade is successfully made.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");
                meta.setLore(lore);
            }

            if (i == 19 || i == 20) { // Limit

                List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));
                int indexToChange = 2 * (pageNumber - 1);

                if (i == 20) {
                    indexToChange = (2 * (pageNumber - 1) + 1);
                }

                if (indexToChange >= 0 && indexToChange < customTrades.size()) {
                    String tradeToChange = customTrades.get(indexToChange);
                    int perPlayerLimit = getPerPlayerLimit(tradeToChange);
                    meta.setDisplayName(ChatColor.WHITE + "Per-Player Limit: " + perPlayerLimit);
                } else {
                    meta.setDisplayName(ChatColor.WHITE + "Per-Player Limit: N/A");
                }

                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the trade limit that represents the amount");
                lore.add(ChatColor.GOLD + "of times a trade can be done by a player.");
                lore.add(ChatColor.YELLOW + " ");

                meta.setLore(lore);
            }

            if (i == 21 || i == 22) { // Restock Timer

                List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));
                int indexToChange = 2 * (pageNumber - 1);

                if (i == 22) {
                    indexToChange = (2 * (pageNumber - 1) + 1);
                }

                if (indexToChange >= 0 && indexToChange < customTrades.size()) {
                    String tradeToChange = customTrades.get(indexToChange);
                    int restockTimer = getCustomTradeRestockCooldown(tradeToChange);
                    meta.setDisplayName(ChatColor.WHITE + "Restock Timer: " + restockTimer);
                } else {
                    meta.setDisplayName(ChatColor.WHITE + "Restock Timer: N/A");
                }

                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                // The shift step of 10 matches the restock click branch.
                lore.add(ChatColor.YELLOW + "Shift + LMB (+10) | Shift + RMB (-10)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the restock timer that represents");
                lore.add(ChatColor.GOLD + "the amount of time in minutes for a trade");
                lore.add(ChatColor.GOLD + "to restock.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Setting this to '0' will make it");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "behave like normal trades.");

                meta.setLore(lore);
            }

            // Writing the meta back is what makes the name and lore stick, because getItemMeta
            // hands out a copy.
            items[i].getItemStack().setItemMeta(meta);
        }

        // Fixed positions: the head at top centre, the + and = signs between the three trade
        // columns of each row, Remove at the right end of each trade row, and the page arrows on
        // either side of the bottom centre.
        gui.setItem(4, items[0]); // Skull Head
        gui.setItem(12, items[1]); // + Slot
        gui.setItem(14, items[2]); // = Slot
        gui.setItem(17, items[3]); // Remove Button
        gui.setItem(30, items[4]); // + Slot
        gui.setItem(32, items[5]); // = Slot
        gui.setItem(35, items[6]); // Remove Button
        gui.setItem(48, items[7]); // Previous Page Button
        gui.setItem(50, items[8]); // Next Page Button

        // Each pair puts its left element on the top trade's rows and its right element on the
        // bottom trade's rows: weight 9/27, max stock 0/36, cooldown 1/37, level 10/28, experience
        // 7/43, limit 16/34, restock 8/44.
        gui.setItem(9, items[9]); // Chance (LEFT)
        gui.setItem(27, items[10]); // Chance (RIGHT)
        gui.setItem(0, items[11]); // Max Stock (LEFT)
        gui.setItem(36, items[12]); // Max Stock (RIGHT)
        gui.setItem(1, items[13]); // Cooldown (LEFT)
        gui.setItem(37, items[14]); // Cooldown (RIGHT)
        gui.setItem(10, items[15]); // Level (LEFT)
        gui.setItem(28, items[16]); // Level (RIGHT)
        gui.setItem(7, items[17]); // Experience (LEFT)
        gui.setItem(43, items[18]); // Experience (RIGHT)
        gui.setItem(16, items[19]); // Limit (LEFT)
        gui.setItem(34, items[20]); // Limit (RIGHT)
        gui.setItem(8, items[21]); // Restock Timer (LEFT)
        gui.setItem(44, items[22]); // Restock Timer (RIGHT)

        // items.length − 2 is the Back entry (red dye), and items.length − 1 is the filler pane.
        gui.setItem(45, items[items.length - 2]); // Back Button

        // Filler goes everywhere except the button slots and the trade slots. Working through the
        // condition, the only slots left empty are 11, 13, 15, 29, 31 and 33, which is where
        // addItem places the paginated trade stacks.
        for (int i = 0; i < 54; i++) {
            if ((i < 0 || i > 1) && i != 4 && (i < 7 || i > 17) && (i < 27 || i > 37) && (i < 43 || i > 45) && i != 48 && i != 50) {
                gui.setItem(i, items[items.length - 1]);
            }
        }

        // Only read here, so no copy is taken.
        List<String> customTrades = Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades");
        ArrayList<ItemStack> listOfCustomItems = new ArrayList<>();

        // Process the serialized trades
        for (String serializedTrade : customTrades) {
            // Stacks are added in list order, three per trade, so trade 0 fills 11/13/15 on page 1
            // and trade 1 fills 29/31/33. The index arithmetic in the click handlers depends on
            // this order. A trade that decodes to null is skipped, and a decoding exception leaves
            // this method.
            ItemStack[] customItems = deserializeCustomTrade(serializedTrade);

            if (customItems != null) {
                listOfCustomItems.addAll(Arrays.asList(customItems));
            }

        }

        // Convert all storageItems to GuiItems
        for (ItemStack item : listOfCustomItems) {
            // These stacks have no click action, so the default cancel keeps them in place.
            GuiItem guiItem = ItemBuilder.from(item).asGuiItem();
            gui.addItem(guiItem);
        }

        return gui;
    }

    // Disabled Villager Trades GUI Settings
    public PaginatedGui createDisabledVillagerTradesGUIForPlayer(Player p, String villagerType, XMaterial villagerBlock) throws IOException, ClassNotFoundException {

        // Builds the disabled-trade viewer. It has the same six-row, two-entries-per-page layout
        // as the custom editor, but only Remove, paging and Back buttons, and it works on the
        // Disabled-Trades list.
        final PaginatedGui gui = Gui.paginated()
                .title(Component.text(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + villagerType + ChatColor.DARK_GRAY + " ◆"))
                .rows(6)
                .pageSize(6)
                .create();

        // Cancelled by default so the shown stacks and buttons cannot be taken out.
        gui.setDefaultClickAction(event -> event.setCancelled(true));

        gui.setOpenGuiAction(event -> {});

        gui.setCloseGuiAction(event -> {});

        XMaterial[] itemMaterials = {
                villagerBlock, XMaterial.NETHER_STAR, XMaterial.ARMOR_STAND, XMaterial.BARRIER,
                XMaterial.NETHER_STAR, XMaterial.ARMOR_STAND, XMaterial.BARRIER, XMaterial.PAPER,
                XMaterial.PAPER, XMaterial.RED_DYE, XMaterial.BLACK_STAINED_GLASS_PANE
        };


        // Matches itemMaterials by index. Index 9 is Back and 10 is the filler.
        String[] itemNames = {villagerType, "+", "=", "Remove", "+", "=", "Remove", "Previous", "Next", "Back", " "};

        GuiItem[] items = new GuiItem[itemNames.length];

        for (int i = 0; i < items.length; i++) {

            final Material ITEM_MATERIAL = itemMaterials[i].parseMaterial();
            assert ITEM_MATERIAL != null;

            final int finalI = i;
            // Built from a plain material, so unlike the custom editor these buttons get no glint.
            items[i] = ItemBuilder.from(ITEM_MATERIAL).asGuiItem(event -> {

                PlayClickSoundForPlayer(p);

                if ("Remove".equalsIgnoreCase(itemNames[finalI]) && (finalI == 3 || finalI == 6)) {

                    // Like the custom editor, removal goes ahead only while the top row of the
                    // current page shows stacks in slots 11 and 15.
                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    if (tradeSlotOne != null && tradeSlotThree != null) {
                        // Proceed with removing the selected trade
                        List<String> disabledTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Disabled-Trades"));
                        int pageNumber = gui.getCurrentPageNum();
                        int indexToRemove = 2 * (pageNumber - 1); // Adjust for 0-based indexing, left button is always even

                        if (finalI == 6) {
                            indexToRemove = (2 * (pageNumber - 1) + 1);  // Right button is always odd
                        }

                        if (!disabledTrades.isEmpty()) {

                            // When the list holds exactly one entry, any Remove click clears it,
                            // whatever index the pressed button computes. Example: with one entry,
                            // the bottom button on page 1 computes index 1, which is out of range,
                            // yet still clears the list. With more entries the index must fall
                            // inside the list.
                            if (indexToRemove >= 0 && indexToRemove < disabledTrades.size() || disabledTrades.size() == 1) {

                                if (disabledTrades.size() == 1) {
                                    disabledTrades.clear();
                                } else {
                                    disabledTrades.remove(indexToRemove);
                                }

                                Settings.put("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Disabled-Trades", disabledTrades);
                                updateConfigFile("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Disabled-Trades", disabledTrades, MAIN_CONFIG_FILE);

                                SendGreenActionBar(p, "Deleted trade successfully.");

                                // Return to the trader overview
                                Gui TraderOverviewDisplay = createTraderOverviewGUI(p, villagerType, villagerBlock);
                                if (TraderOverviewDisplay != null) {
                                    TraderOverviewDisplay.open(p);
                                }

                            } else {
                                SendRedActionBar(p, "There is no disabled trade to delete in this slot.");
                            }

                        } else {
                            SendRedActionBar(p, "You don't have any disabled trades to remove.");
                        }

                    } else {
                        PlayerFailSoundForPlayer(p);
                    }

                } else if (itemNames[finalI].equalsIgnoreCase("Back")) {

                    Gui TraderOverviewDisplay = createTraderOverviewGUI(p, villagerType, villagerBlock);
                    if (TraderOverviewDisplay != null) {
                        TraderOverviewDisplay.open(p);
                    }

                } else if (itemNames[finalI].equalsIgnoreCase("Previous")) {
                    // Page turns need no refresh here, because these buttons show no per-trade
                    // values.
                    gui.previous();
                } else if (itemNames[finalI].equalsIgnoreCase("Next")) {
                    gui.next();
                }
            });
        }

        // The head replaces the plain villagerBlock stack built for index 0, before names are
        // applied.
        items[0].setItemStack(getVillagerHeadItem(villagerType));

        // Only names are set here; none of these buttons has lore.
        for (int i = 0; i < items.length; i++) {
            ItemMeta meta = Objects.requireNonNull(items[i].getItemStack().getItemMeta());
            meta.setDisplayName(ChatColor.WHITE + itemNames[i]);
            items[i].getItemStack().setItemMeta(meta);
        }

        gui.setItem(4, items[0]); // Skull Head
        gui.setItem(12, items[1]); // + Slot
        gui.setItem(14, items[2]); // = Slot
        gui.setItem(17, items[3]); // Remove Button
        gui.setItem(30, items[4]); // + Slot
        gui.setItem(32, items[5]); // = Slot
        gui.setItem(35, items[6]); // Remove Button
        gui.setItem(48, items[7]); // Previous Page Button
        gui.setItem(50, items[8]); // Next Page Button

        gui.setItem(45, items[items.length - 2]); // Back Button

        // The skipped slots are the buttons plus 11, 13, 15, 29, 31 and 33, the six left empty for
        // paginated stacks. Slots 16 and 34 get filler because this viewer has no per-trade
        // controls.
        for (int i = 0; i < 54; i++) {
            if (i == 4 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15 || i == 17 || i == 29 || i == 30 || i == 31 || i == 32 || i == 33 || i == 35 || i == 45 || i == 48 || i == 50) {
                continue;
            }

            gui.setItem(i, items[items.length - 1]);
        }

        List<String> disabledTrades = Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Disabled-Trades");
        ArrayList<ItemStack> listOfDisabledItems = new ArrayList<>();

        // Process the serialized trades
        for (String serializedTrade : disabledTrades) {
            // Decoded with deserializeDisabledTrade, which reads the strings that Prevent Trade in
            // the input screen produces through getDisabledTradeString.
            ItemStack[] disabledItems = deserializeDisabledTrade(serializedTrade);

            if (disabledItems != null) {
                listOfDisabledItems.addAll(Arrays.asList(disabledItems));
            }

        }

        // Convert all storageItems to GuiItems
        for (ItemStack item : listOfDisabledItems) {
            GuiItem guiItem = ItemBuilder.from(item).asGuiItem();
            gui.addItem(guiItem);
        }

        return gui;
    }

    // GUI Trade Input
    public StorageGui createTradeInputGUIForPlayer(Player p, String villagerType, XMaterial villagerBlock) {

        // Builds a three-row storage menu. The player places up to three items in slots 11, 13 and
        // 15, then turns them into either a custom trade or a disabled-trade rule.
        final StorageGui gui = Gui.storage()
                .title(Component.text(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + villagerType + ChatColor.DARK_GRAY + " ◆"))
                .rows(3)
                .create();

        // The default click action is empty, so clicks are not cancelled. This is what lets the
        // player put items into the input slots and take them out; the buttons cancel their own
        // clicks.
        gui.setDefaultClickAction(event -> {});

        gui.setOpenGuiAction(event -> {});

        // On close, the three input stacks go back to the player and the slots are emptied, so
        // items placed here come back when the menu is left by any route, not only through a
        // button.
        gui.setCloseGuiAction(event -> {
            ItemStack tradeSlotOne = event.getInventory().getItem(11);
            ItemStack tradeSlotTwo = event.getInventory().getItem(13);
            ItemStack tradeSlotThree = event.getInventory().getItem(15);

            returnItemsToPlayer(p, tradeSlotOne, tradeSlotTwo, tradeSlotThree);

            event.getInventory().setItem(11, null);
            event.getInventory().setItem(13, null);
            event.getInventory().setItem(15, null);
        });

        // Index order: head, + sign, = sign, Add Trade, Prevent Trade, Back, filler.
        XMaterial[] itemMaterials = {
                villagerBlock, XMaterial.NETHER_STAR, XMaterial.ARMOR_STAND, XMaterial.LIME_DYE,
                XMaterial.RED_DYE, XMaterial.RED_DYE, XMaterial.BLACK_STAINED_GLASS_PANE
        };

        String[] itemNames = {villagerType, "+", "=", "Add Trade", "Prevent Trade", "Back", " "};

        // An empty description means no lore. The filler's single space is not empty, so the
        // filler also goes through applyMetaWithLore.
        String[] itemDescription = {
                "",
                "",
                "",
                "Click to " + ChatColor.GREEN + "add" + ChatColor.GOLD + " a custom trade. The first two slots are requirements for the item in the third slot.",
                "Click to " + ChatColor.RED + "disable" + ChatColor.GOLD + " this trade. Be specific, or leave the first two slots empty to disable all trades involving the third slot item.",
                "",
                " "
        };

        GuiItem[] items = new GuiItem[itemNames.length];

        for (int i = 0; i < items.length; i++) {
            final Material ITEM_MATERIAL = itemMaterials[i].parseMaterial();
            assert ITEM_MATERIAL != null;

            final int finalI = i;
            // Each button cancels its own click so its stack cannot be picked up, even though the
            // menu's default action lets items move.
            items[i] = ItemBuilder.from(ITEM_MATERIAL).asGuiItem(event -> {

                PlayClickSoundForPlayer(p);
                event.setCancelled(true);

                if (itemNames[finalI].equals("Add Trade")) {

                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    ItemStack tradeSlotTwo = event.getInventory().getItem(13);
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    // Slot 11 (first cost) and slot 15 (result) are required. Slot 13, the second
                    // cost, may be empty, and getItem then passes null on to the encoder.
                    if (tradeSlotOne != null && tradeSlotThree != null) {

                        try {
                            // A new trade starts from the configured defaults for all seven
                            // fields, in the same argument order the editor uses when it encodes a
                            // trade again.
                            String serializedCustomTrade = getCustomTradeString(tradeSlotOne, tradeSlotTwo, tradeSlotThree, Settings.getInteger(CUSTOM_TRADES_DEFAULT_WEIGHT.getKey()), Settings.getInteger(CUSTOM_TRADES_DEFAULT_MAXSTOCK.getKey()), Settings.getInteger(CUSTOM_TRADES_DEFAULT_COOLDOWN.getKey()), Settings.getString(CUSTOM_TRADES_DEFAULT_LEVEL.getKey()), Settings.getInteger(CUSTOM_TRADES_DEFAULT_EXPERIENCE.getKey()), Settings.getInteger(CUSTOM_TRADES_DEFAULT_LIMIT.getKey()), Settings.getInteger(CUSTOM_TRADES_DEFAULT_RESTOCK_COOLDOWN.getKey()));

                            // Duplicates are found by exact string comparison. Only an entry with
                            // the same items and the same seven values is refused; one whose
                            // values were changed in the editor since is not treated as a
                            // duplicate.
                            if (Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades").contains(serializedCustomTrade)) {
                                SendRedActionBar(p, "Trade already exists for " + capitalizeFirstLetter(villagerType) + ".");
                                return;
                            }

                            List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));

                            // Added at the end of the list, so the new trade appears on the last
                            // page of the custom editor.
                            customTrades.add(serializedCustomTrade);
                            Settings.put("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades);
                            updateConfigFile("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades", customTrades, MAIN_CONFIG_FILE);

                            SendGreenActionBar(p, "Successfully added custom trade for " + capitalizeFirstLetter(villagerType) + ".");

                            // Items are handed back and the slots cleared before the overview
                            // opens. When opening the overview closes this menu, the close action
                            // finds empty slots and returns nothing a second time.
                            returnItemsToPlayer(p, tradeSlotOne, tradeSlotTwo, tradeSlotThree);
                            event.getInventory().setItem(11, null);
                            event.getInventory().setItem(13, null);
                            event.getInventory().setItem(15, null);

                            Gui TraderOverviewDisplay = createTraderOverviewGUI(p, villagerType, villagerBlock);
                            if (TraderOverviewDisplay != null) {
                                TraderOverviewDisplay.open(p);
                            }

                        } catch (IOException e) {
                            throw new RuntimeException("Failed to serialize and save the custom trade.", e);
                        }

                    } else {
                        SendRedActionBar(p, "Invalid trade, you need at least one item in the first slot and a final item that the player is given.");
                    }

                } else if (itemNames[finalI].equals("Prevent Trade")) {

                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    ItemStack tradeSlotTwo = event.getInventory().getItem(13);
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    // Only the result slot is required here. As the button text says, leaving the
                    // cost slots empty widens the rule to every trade that gives that result.
                    if (tradeSlotThree != null) {

                        try {
                            String serializedDisabledTrade = getDisabledTradeString(tradeSlotOne, tradeSlotTwo, tradeSlotThree);

                            if (Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Disabled-Trades").contains(serializedDisabledTrade)) {
                                SendRedActionBar(p, "Trade is already disabled for " + capitalizeFirstLetter(villagerType) + ".");
                                return;
                            }

                            List<String> disabledTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Disabled-Trades"));

                            disabledTrades.add(serializedDisabledTrade);
                            Settings.put("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Disabled-Trades", disabledTrades);
                            updateConfigFile("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Disabled-Trades", disabledTrades, MAIN_CONFIG_FILE);

                            // When display of disabled items is switched off, matching trades are
                            // stripped from existing traders straight away. The cost entries in
                            // the array may be null.
                            if (!Settings.getBoolean(SETTINGS_DISPLAY_DISABLED_ITEMS.getKey())) {
                                ItemStack[] disabledItems = new ItemStack[3];
                                disabledItems[0] = tradeSlotOne;
                                disabledItems[1] = tradeSlotTwo;
                                disabledItems[2] = tradeSlotThree;
                                removeDisabledTrades(villagerType, disabledItems);
                            }

                            SendGreenActionBar(p, "Successfully added trade restriction for " + capitalizeFirstLetter(villagerType) + ".");

                            returnItemsToPlayer(p, tradeSlotOne, tradeSlotTwo, tradeSlotThree);
                            event.getInventory().setItem(11, null);
                            event.getInventory().setItem(13, null);
                            event.getInventory().setItem(15, null);

                            Gui TraderOverviewDisplay = createTraderOverviewGUI(p, villagerType, villagerBlock);
                            if (TraderOverviewDisplay != null) {
                                TraderOverviewDisplay.open(p);
                            }

                        } catch (IOException e) {
                            throw new RuntimeException("Failed to serialize and save the disabled trade.", e);
                        }

                    } else {
                        SendRedActionBar(p, "Invalid trade, you need at least one item in the final result slot.");
                    }

                } else if (itemNames[finalI].equalsIgnoreCase("Back")) {

                    ItemStack tradeSlotOne = event.getInventory().getItem(11);
                    ItemStack tradeSlotTwo = event.getInventory().getItem(13);
                    ItemStack tradeSlotThree = event.getInventory().getItem(15);

                    // Back returns and clears the inputs before leaving, so the close action that
                    // follows has nothing left to return.
                    returnItemsToPlayer(p, tradeSlotOne, tradeSlotTwo, tradeSlotThree);
                    event.getInventory().setItem(11, null);
                    event.getInventory().setItem(13, null);
                    event.getInventory().setItem(15, null);

                    Gui TraderOverviewDisplay = createTraderOverviewGUI(p, villagerType, villagerBlock);
                    if (TraderOverviewDisplay != null) {
                        TraderOverviewDisplay.open(p);
                    }
                }

            });
        }

        // The head stack replaces the villagerBlock stack built for index 0.
        items[0].setItemStack(getVillagerHeadItem(villagerType));

        for (int i = 0; i < items.length; i++) {
            ItemMeta meta = Objects.requireNonNull(items[i].getItemStack().getItemMeta());
            meta.setDisplayName(ChatColor.WHITE + itemNames[i]);

            if (!itemDescription[i].isEmpty()) {
                // Lore is built only for the two action buttons and the filler, the entries whose
                // description is not empty.
                applyMetaWithLore(meta, ChatColor.WHITE + itemNames[i], itemDescription[i], 50);
            }

            items[i].getItemStack().setItemMeta(meta);
        }

        // The head sits at top centre, + and = between the three input slots, Add and Prevent
        // below them, and Back in the bottom-left corner.
        gui.setItem(4, items[0]); // Skull Head
        gui.setItem(12, items[1]); // + Slot
        gui.setItem(14, items[2]); // = Slot
        gui.setItem(21, items[3]); // Add
        gui.setItem(23, items[4]); // Disable

        gui.setItem(18, items[items.length - 2]); // Back Button

        // Slots 11, 13 and 15 are skipped so they stay free for the player's items.
        for (int i = 0; i < 27; i++) {
            if (i == 4 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15 || i == 18 || i == 21 || i == 23) {
                continue;
            }

            gui.setItem(i, items[items.length - 1]);
        }

        return gui;
    }

    // Villager Trades Menu GUI Settings
    public Gui createTraderOverviewGUI(Player p, String villagerType, XMaterial villagerBlock) {

        // Builds the per-type hub: links to the custom and disabled trade views, the input screen
        // and the currency screen, plus two switches stored under this type's config paths.
        final Gui gui = Gui.gui()
                .title(Component.text(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + villagerType + ChatColor.DARK_GRAY + " ◆"))
                .rows(3)
                .create();

        gui.setDefaultClickAction(event -> event.setCancelled(true));

        gui.setOpenGuiAction(event -> {});

        gui.setCloseGuiAction(event -> {});

        // Index 4 reuses villagerBlock as the spawn switch icon. Index 0's stack is later replaced
        // by the head.
        XMaterial[] itemMaterials = {
                villagerBlock, XMaterial.BOOK, XMaterial.BARRIER, XMaterial.WRITABLE_BOOK, villagerBlock,
                XMaterial.ANVIL, XMaterial.EMERALD, XMaterial.RED_DYE, XMaterial.BLACK_STAINED_GLASS_PANE
        };

        String[] itemNames = {
                villagerType, "View Custom Trades", "View Disabled Trades", "New Trade Rule",
                capitalizeFirstLetter(villagerType) + " Spawn", "Only Display Custom Trades", "Currency", "Back", " "
        };

        // One lore list is shared by the build loop and both switch lambdas. Each user clears it
        // before filling it, so no lines carry over from one item to another.
        ArrayList<String> lore = new ArrayList<>();

        GuiItem[] items = new GuiItem[itemNames.length];

        for (int i = 0; i < items.length; i++) {

            final Material ITEM_MATERIAL = itemMaterials[i].parseMaterial();
            assert ITEM_MATERIAL != null;

            final int finalI = i;
            items[i] = ItemBuilder.from(ITEM_MATERIAL).asGuiItem(event -> {

                PlayClickSoundForPlayer(p);

                // The spawn switch is matched by its computed name, for example Farmer Spawn,
                // built the same way as itemNames[4].
                if (itemNames[finalI].equalsIgnoreCase(capitalizeFirstLetter(villagerType) + " Spawn")) {

                    String path = "Villager-Spawns." + capitalizeFirstLetter(villagerType) + ".Enabled";

                    // isEnabled holds the value before the flip, so the lore below reports its
                    // opposite, which is the new state. Example: a stored true is written as false
                    // and shown as DISABLED.
                    boolean isEnabled = Settings.getBoolean(path);
                    Settings.put(path, !isEnabled);
                    updateConfigFile(path, !isEnabled, MAIN_CONFIG_FILE);

                    lore.clear();
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "- Currently: " + (isEnabled ? (ChatColor.RED + "DISABLED") : (ChatColor.GREEN + "ENABLED")));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "This setting determines if this type of villager");
                    lore.add(ChatColor.GOLD + "spawns or not.");
                    lore.add(" ");
                    lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "* Doesn't affect already spawned villagers. *");

                    // The clicked stack is edited in place and pushed back with updateItem, so the
                    // new state shows without rebuilding the menu.
                    ItemMeta meta = Objects.requireNonNull(event.getCurrentItem()).getItemMeta();
                    assert meta != null;
                    meta.setLore(lore);

                    Objects.requireNonNull(event.getCurrentItem()).setItemMeta(meta);
                    gui.updateItem(event.getSlot(), event.getCurrentItem());


                } else if (itemNames[finalI].equalsIgnoreCase("View Custom Trades")) {

                    // The check happens before the editor is built, so a type with no custom
                    // trades gets a message instead of an empty paginated menu.
                    if (!VillagerHasCustomTrades(villagerType)) {
                        SendRedActionBar(p, "You don't have any " + villagerType + " Custom Trades to view.");
                        return;
                    }

                    PaginatedGui CustomTradesDisplay = null;
                    // Checked exceptions from building the editor are rethrown unchecked, because
                    // the click lambda cannot declare them.
                    try {
                        CustomTradesDisplay = createCustomVillagerTradesGUIForPlayer(p, villagerType, villagerBlock);
                    } catch (IOException | ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }

                    CustomTradesDisplay.open(p);

                } else if (itemNames[finalI].equalsIgnoreCase("View Disabled Trades")) {

                    if (!VillagerHasDisabledTrades(villagerType)) {
                        SendRedActionBar(p, "You don't have any " + villagerType + " Disabled Trades to view.");
                        return;
                    }

                    PaginatedGui DisabledTradesDisplay = null;

                    try {
                        DisabledTradesDisplay = createDisabledVillagerTradesGUIForPlayer(p, villagerType, villagerBlock);
                    } catch (IOException | ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }

                    DisabledTradesDisplay.open(p);

                } else if (itemNames[finalI].equalsIgnoreCase("New Trade Rule")) {

                    StorageGui TraderInputDisplay = createTradeInputGUIForPlayer(p, villagerType, villagerBlock);
                    TraderInputDisplay.open(p);

                } else if (itemNames[finalI].equalsIgnoreCase("Only Display Custom Trades")) {
                    // This per-type switch lives under the type's own path, apart from the global
                    // Only Display Custom Trades setting on the settings screen.
                    String path = "Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Only-Display-Custom-Trades";

                    // As with the spawn switch, the lore below is built from the value before the
                    // flip and so shows the new state.
                    boolean isEnabled = Settings.getBoolean(path);
                    Settings.put(path, !isEnabled);
                    updateConfigFile(path, !isEnabled, MAIN_CONFIG_FILE);

                    lore.clear();
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "- Currently: " + (isEnabled ? (ChatColor.RED + "DISABLED") : (ChatColor.GREEN + "ENABLED")));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "Enabling this setting would make " + capitalizeFirstLetter(villagerType));
                    lore.add(ChatColor.GOLD + "Trades ONLY display custom trades");

                    ItemMeta meta = Objects.requireNonNull(event.getCurrentItem()).getItemMeta();
                    assert meta != null;
                    meta.setLore(lore);

                    Objects.requireNonNull(event.getCurrentItem()).setItemMeta(meta);
                    gui.updateItem(event.getSlot(), event.getCurrentItem());

                } else if (itemNames[finalI].equalsIgnoreCase("Currency")) {

                    // Opens the currency screen, where this type's preferred and offered
                    // currencies are picked by placing items.
                    StorageGui currencyGUI = createCurrencySettingsGUI(p, villagerType, villagerBlock);

                    if (currencyGUI != null) {
                        currencyGUI.open(p);
                    }

                } else if (itemNames[finalI].equalsIgnoreCase("Back")) {
                    Gui MenuGUIDisplay = CreateVillagerTradesMenuGUIForPlayer(p);

                    if (MenuGUIDisplay != null) {
                        MenuGUIDisplay.open(p);
                    }
                }

            });

        }

        items[0].setItemStack(getVillagerHeadItem(villagerType));

        for (int i = 0; i < items.length; i++) {
            ItemMeta meta = Objects.requireNonNull(items[i].getItemStack().getItemMeta());
            meta.setDisplayName(ChatColor.WHITE + itemNames[i]);

            // Here the lore shows the stored state directly, hence !isEnabled. The click handler
            // tests the other way because it works from the value before the flip.
            if (i == 4) {

                boolean isEnabled = Settings.getBoolean("Villager-Spawns." + capitalizeFirstLetter(villagerType) + ".Enabled");

                lore.clear();
                lore.add(" ");
                lore.add(ChatColor.WHITE + "- Currently: " + (!isEnabled ? (ChatColor.RED + "DISABLED") : (ChatColor.GREEN + "ENABLED")));
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This setting determines if this type of villager");
                lore.add(ChatColor.GOLD + "spawns or not.");
                lore.add(" ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "* Doesn't affect already spawned villagers. *");
                meta.setLore(lore);
            }

            // Same pattern for the per-type Only Display Custom Trades switch: the stored value is
            // shown as it is.
            if (i == 5) {

                boolean isEnabled = Settings.getBoolean("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Only-Display-Custom-Trades");

                lore.clear();
                lore.add(" ");
                lore.add(ChatColor.WHITE + "- Currently: " + (!isEnabled ? (ChatColor.RED + "DISABLED") : (ChatColor.GREEN + "ENABLED")));
                lore.add(" ");
                lore.add(ChatColor.GOLD + "Enabling this setting would make " + capitalizeFirstLetter(villagerType));
                lore.add(ChatColor.GOLD + "Trades ONLY display custom trades");
                meta.setLore(lore);
            }

            items[i].getItemStack().setItemMeta(meta);
        }

        // The head sits at top centre, the six actions across the middle row at 10, 11, 13, 15 and
        // 16, Currency in the bottom-right corner at 26 and Back in the bottom-left at 18.
        gui.setItem(4, items[0]); // Skull Head
        gui.setItem(10, items[1]); // View Custom Trades
        gui.setItem(11, items[2]); // View Disabled Trades
        gui.setItem(13, items[3]); // New Trade Rule
        gui.setItem(15, items[4]); // Enable Spawns
        gui.setItem(16, items[5]); // Only Display Custom Trades
        gui.setItem(26, items[6]); // Currency

        gui.setItem(18, items[items.length - 2]); // Back Button

        // Every slot not used by a button gets the filler pane.
        for (int i = 0; i < 27; i++) {
            if (i == 4 || i == 10 || i == 11 || i == 13 || i == 15 || i == 16 || i == 18 || i == 26) {
                continue;
            }

            gui.setItem(i, items[items.length - 1]);
        }

        return gui;
    }

    /**
     * Builds a storage menu. The player drops a stack into slot 11 or 15 and then clicks the
     * display button above it (slot 2 or 6) to save that stack as this type's preferred or offered
     * currency.
     */
    public StorageGui createCurrencySettingsGUI(Player p, String villagerType, XMaterial villagerBlock) {
        // Create a StorageGui with 3 rows
        StorageGui gui = Gui.storage()
                .title(Component.text(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + villagerType + " Currency Settings " + ChatColor.DARK_GRAY + "◆"))
                .rows(3)
                .create();

        // Clicks are not cancelled by default, so the two input slots accept items. The buttons
        // cancel their own clicks.
        gui.setDefaultClickAction(event -> {});

        // Anything still in either input slot is handed back when the menu closes.
        gui.setCloseGuiAction(event -> {
            ItemStack preferredCurrency = event.getInventory().getItem(11);
            ItemStack offeredCurrency = event.getInventory().getItem(15);

            returnItemsToPlayer(p, preferredCurrency, offeredCurrency);
            event.getInventory().setItem(11, null);
            event.getInventory().setItem(15, null);
        });

        final int preferredCurrencySlot = 11; // Slot for Preferred Currency
        final int offeredCurrencySlot = 15; // Slot for Offered Currency
        final int backButtonSlot = 18; // Back button slot

        // Emerald is the fallback icon for both buttons when nothing is stored or the stored text
        // is not a material name.
        Material preferredCurrencyMaterial = Material.EMERALD;
        Material offeredCurrencyMaterial = Material.EMERALD;

        // Load current configurations
        String preferredCurrencyConfig = Settings.getString("Villager-Trades." + villagerType + ".Preferred-Currency");
        // Both currency paths use villagerType exactly as passed, without capitalizeFirstLetter.
        // Names from the villager menu are already capitalised, so for those the path has the same
        // form as the paths used elsewhere.
        String offeredCurrencyConfig = Settings.getString("Villager-Trades." + villagerType + ".Offered-Currency");

        if (preferredCurrencyConfig != null) {
            // Only the part before the first colon is taken as the material name, so a stored
            // value such as DIAMOND:4 yields DIAMOND. matchMaterial returns null for an unknown
            // name, which falls back to emerald.
            preferredCurrencyMaterial = Material.matchMaterial(preferredCurrencyConfig.split(":")[0]);
            if (preferredCurrencyMaterial == null) {
                preferredCurrencyMaterial = Material.EMERALD; // Default to EMERALD if material is invalid
            }
        }

        if (offeredCurrencyConfig != null) {
            offeredCurrencyMaterial = Material.matchMaterial(offeredCurrencyConfig.split(":")[0]);
            if (offeredCurrencyMaterial == null) {
                offeredCurrencyMaterial = Material.EMERALD; // Default to EMERALD if material is invalid
            }
        }

        // The saved currencies become the button icons, so the menu shows what is already stored.
        XMaterial[] itemMaterials = {
                XMaterial.matchXMaterial(preferredCurrencyMaterial), // Preferred Currency
                XMaterial.matchXMaterial(offeredCurrencyMaterial), // Offered Currency
                XMaterial.RED_DYE, // Back Button
                XMaterial.BLACK_STAINED_GLASS_PANE // Filler Item
        };

        String[] itemNames = {"Preferred Currency", "Offered Currency", "Back", " "};

        GuiItem[] items = new GuiItem[itemNames.length];

        for (int i = 0; i < items.length; i++) {
            Material ITEM_MATERIAL = itemMaterials[i].parseMaterial();
            assert ITEM_MATERIAL != null;

            final int finalI = i;
            items[i] = ItemBuilder.from(ITEM_MATERIAL).asGuiItem(event -> {
                PlayClickSoundForPlayer(p);

                event.setCancelled(true);

                if (itemNames[finalI].equalsIgnoreCase("Preferred Currency")) {
                    ItemStack preferredCurrency = event.getInventory().getItem(preferredCurrencySlot);
                    // An empty slot reads as null or AIR, and both are refused with a message.
                    if (preferredCurrency != null && preferredCurrency.getType() != Material.AIR) {
                        String serializedCurrency = null;
                        try {
                            serializedCurrency = serializeOrUseMaterialNameWithAmount(preferredCurrency);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        String path = "Villager-Trades." + villagerType + ".Preferred-Currency";
                        Settings.put(path, serializedCurrency);
                        updateConfigFile(path, serializedCurrency, MAIN_CONFIG_FILE);

                        SendGreenActionBar(p, "Preferred currency has been set.");
                        // The button stack's type is switched to the new currency and pushed into
                        // slot 2, so the icon follows the stored choice without reopening the
                        // menu.
                        ItemStack updatedItemStack = items[finalI].getItemStack();
                        updatedItemStack.setType(preferredCurrency.getType());

                        gui.updateItem(2, updatedItemStack);
                    } else {
                        SendRedActionBar(p, "No valid item found in the Preferred Currency slot.");
                    }
                } else if (itemNames[finalI].equalsIgnoreCase("Offered Currency")) {
                    ItemStack offeredCurrency = event.getInventory().getItem(offeredCurrencySlot);
                    if (offeredCurrency != null && offeredCurrency.getType() != Material.AIR) {
                        String serializedCurrency = null;
                        try {
                            serializedCurrency = serializeOrUseMaterialNameWithAmount(offeredCurrency);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        String path = "Villager-Trades." + villagerType + ".Offered-Currency";
                        Settings.put(path, serializedCurrency);
                        updateConfigFile(path, serializedCurrency, MAIN_CONFIG_FILE);

                        SendGreenActionBar(p, "Offered currency has been set.");
                        ItemStack updatedItemStack = items[finalI].getItemStack();
                        updatedItemStack.setType(offeredCurrency.getType());

                        // Slot 6 is the offered-currency button, updated in the same way.
                        gui.updateItem(6, updatedItemStack);
                    } else {
                        SendRedActionBar(p, "No valid item found in the Offered Currency slot.");
                    }
                } else if (itemNames[finalI].equalsIgnoreCase("Back")) {
                    ItemStack preferredCurrency = event.getInventory().getItem(preferredCurrencySlot);
                    ItemStack offeredCurrency = event.getInventory().getItem(offeredCurrencySlot);

                    // Inputs are returned and cleared before the overview opens, so the close
                    // action does not return them again.
                    returnItemsToPlayer(p, preferredCurrency, offeredCurrency);
                    event.getInventory().setItem(preferredCurrencySlot, null);
                    event.getInventory().setItem(offeredCurrencySlot, null);

                    Gui previousGUI = createTraderOverviewGUI(p, villagerType, villagerBlock);
                    previousGUI.open(p);
                }
            });
        }

        // Update items with proper names and descriptions
        for (int i = 0; i < items.length; i++) {
            ItemMeta meta = Objects.requireNonNull(items[i].getItemStack().getItemMeta());
            meta.setDisplayName(ChatColor.WHITE + itemNames[i]);

            // Only the two currency buttons get instructions; Back and the filler keep a bare
            // name.
            if (i == 0 || i == 1) { // Preferred and Offered Currency
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Place an item in the designated slot below,");
                lore.add(ChatColor.GRAY + "then click to set as the " + itemNames[i].toLowerCase() + ".");
                meta.setLore(lore);
            }

            items[i].getItemStack().setItemMeta(meta);
        }

        // Set items in the GUI
        gui.setItem(2, items[0]); // Preferred Currency
        // Slot 6 sits above the offered input at 15, just as slot 2 sits above the preferred input
        // at 11.
        gui.setItem(6, items[1]); // Offered Currency
        gui.setItem(backButtonSlot, items[2]); // Back Button

        // Fill every remaining slot except the currency input slots
        for (int i = 0; i < 27; i++) {
            // Slots 2 and 6 hold the buttons, 11 and 15 stay empty as inputs and 18 is Back;
            // everything else gets filler.
            if (i == 2 || i == 6 || i == preferredCurrencySlot || i == offeredCurrencySlot || i == backButtonSlot) {
                continue;
            }

            gui.setItem(i, items[items.length - 1]); // Filler item
        }

        return gui;
    }

    // Villager Trades GUI Settings
    public Gui CreateVillagerTradesMenuGUIForPlayer(Player p) {

        // Lists the villager professions and the wandering trader as heads. Picking one opens its
        // overview, with the material at the same index of villagerTypes passed along.
        final Gui gui = Gui.gui()
                .title(Component.text(ChatColor.DARK_GRAY + "     ✦ " + ChatColor.GREEN + ChatColor.BOLD + "Villager Trades" + ChatColor.DARK_GRAY + " ✦  "))
                .type(GuiType.CHEST)
                .rows(3)
                .create();

        gui.setDefaultClickAction(event -> event.setCancelled(true));

        gui.setOpenGuiAction(event -> {});

        gui.setCloseGuiAction(event -> {});

        // villagerNames, villagerTypes and villagerDescriptions match by index. The last entry of
        // each is Back, whose description is empty.
        String[] villagerNames = {
                "Farmer", "Fisherman", "Mason", "Librarian", "Armorer",
                "Weaponsmith", "Toolsmith", "Cleric", "Fletcher", "Leatherworker",
                "Butcher", "Cartographer", "Shepherd", "Wandering-Trader", "Back"
        };

        // These materials become villagerBlock and appear as icons in the overview and its
        // sub-menus.
        XMaterial[] villagerTypes = {
                XMaterial.COMPOSTER, XMaterial.BARREL, XMaterial.STONECUTTER,
                XMaterial.LECTERN, XMaterial.BLAST_FURNACE, XMaterial.GRINDSTONE,
                XMaterial.SMITHING_TABLE, XMaterial.BREWING_STAND, XMaterial.FLETCHING_TABLE,
                XMaterial.CAULDRON, XMaterial.SMOKER, XMaterial.CARTOGRAPHY_TABLE,
                XMaterial.LOOM, XMaterial.WANDERING_TRADER_SPAWN_EGG, XMaterial.RED_DYE
        };

        String[] villagerDescriptions = {
                "Trades crops, food items, and farming supplies. Often sells bread, apples, and golden carrots. Great for acquiring emeralds through farm produce trades.",
                "Trades fish, boats, and fishing-related items. Offers various types of fish and enchanted fishing rods. Useful for obtaining fishing gear and resources.",
                "Trades stone-related materials and blocks. Sells polished stone, clay, and terracotta, and buys stone and clay for emeralds. Ideal for building and decorative materials.",
                "Trades enchanted books, paper, and bookshelves. Provides access to a wide range of enchanted books and lanterns. Essential for enchanting gear and obtaining bookshelves.",
                "Trades armor and armor-related materials. Sells iron, chainmail, and diamond armor, and buys iron ingots for emeralds. Great source for high-quality armor and shields.",
                "Trades weapons and weapon-related materials. Offers iron and diamond weapons and buys iron ingots. Key source for obtaining powerful weapons and combat tools.",
                "Trades tools and tool-related materials. Sells iron and diamond tools, and buys iron ingots. Useful for acquiring high-tier tools and various utility items.",
                "Trades magic-related items like ender pearls and potions. Sells glowstone, ender pearls, redstone, and various potions. Vital for acquiring magical items and brewing supplies.",
                "Trades bows, arrows, and crossbows. Offers enchanted bows and crossbows, arrows, and flint. Perfect for ranged combat and archery supplies.",
                "Trades leather and leather armor. Sells saddles, leather armor, and item frames, and buys leather. Important for leather armor and decorative items.",
                "Trades meat and other food items. Offers cooked meats like porkchops and beef, and buys raw meats. Excellent for food supplies and emeralds through meat trades.",
                "Trades maps, banners, and cartography-related items. Sells explorer maps, compasses, and banners, and buys paper. Great for exploration and decorative items.",
                "Trades wool, beds, and banners. Offers colored wool, beds, and shears, and buys wool. Ideal for decorative purposes and wool trades.",
                "The wandering trader is a passive mob that randomly spawns near the player. It can trade, making natural items more available, less dangerous to obtain, and in some cases, renewable.", ""
        };

        GuiItem[] items = new GuiItem[villagerNames.length];

        ArrayList<String> lore = new ArrayList<>();

        for (int i = 0; i < items.length; i++) {

            final int finalI = i;

            // Every entry, Back included, starts from the head item for its name. Back's stack is
            // replaced with red dye right after its handler is attached.
            final ItemStack ITEM_MATERIAL = getVillagerHeadItem(villagerNames[i]);
            assert ITEM_MATERIAL != null;

            items[i] = ItemBuilder.from(ITEM_MATERIAL).asGuiItem(event -> {

                PlayClickSoundForPlayer(p);

                if (villagerNames[finalI].equalsIgnoreCase("Back")) {
                    Gui MenuGUIDisplay = CreateMainMenuGUIForPlayer(p);

                    if (MenuGUIDisplay != null) {
                        MenuGUIDisplay.open(p);
                    }

                } else {
                    // The name passed on, such as Farmer or Wandering-Trader, becomes the
                    // villagerType used in every config path and in the profession and trader
                    // matching during trade removal.
                    Gui TraderOverviewDisplay = createTraderOverviewGUI(p, villagerNames[finalI], villagerTypes[finalI]);

                    if (TraderOverviewDisplay != null) {
                        TraderOverviewDisplay.open(p);
                    }

                }

            });

            // The check uses the name rather than the index, so Back keeps the dye icon wherever
            // it sits in the array.
            if ("Back".equalsIgnoreCase(villagerNames[finalI])) {
                assert XMaterial.RED_DYE.parseMaterial() != null;
                items[finalI].setItemStack(new ItemStack(XMaterial.RED_DYE.parseMaterial()));
            }

        }

        // The shared lore list is cleared at the start of each pass.
        for (int i = 0; i < items.length; i++) {
            lore.clear();

            ItemMeta meta = Objects.requireNonNull(items[i].getItemStack().getItemMeta());

            meta.setDisplayName(ChatColor.WHITE + villagerNames[i]);

            if (!villagerDescriptions[i].isEmpty()) {
                applyMetaWithLore(meta, ChatColor.GREEN + villagerNames[i], villagerDescriptions[i], 40);
            }

            // Back is the last item, and its lore is set empty explicitly.
            if (items[i] == items[items.length - 1]) {
                lore.clear();
                meta.setLore(lore);
            }

            items[i].getItemStack().setItemMeta(meta);
        }

        // A single filler item built from a black pane with a blank name is shared by every filler
        // slot.
        ItemStack fillerStack = XMaterial.BLACK_STAINED_GLASS_PANE.parseItem();
        assert fillerStack != null;
        ItemMeta meta = fillerStack.getItemMeta();
        assert meta != null;
        meta.setDisplayName(" ");
        fillerStack.setItemMeta(meta);
        GuiItem FillerBlock = new GuiItem(fillerStack);

        // Filler skips slots 1–7, 10–16 and 18. Back is placed at 18 before addItem runs, so
        // addItem fills the first empty slots in order and the other 14 entries land exactly in
        // 1–7 and 10–16.
        for (int i = 0; i < 27; i++) {
            if ((i >= 1 && i <= 7) || (i >= 10 && i <= 16) || i == 18) {
                continue;
            }

            gui.setItem(i, FillerBlock);
        }

        // Placed before the addItem loop so slot 18 is already taken when the loop looks for free
        // slots.
        gui.setItem(18, items[items.length - 1]);

        // Back is skipped by identity because it already holds slot 18.
        for (GuiItem item : items) {
            if (item != items[items.length - 1]) {
                gui.addItem(item);
            }

        }

        return gui;
    }

    // Main Menu GUI Settings
    public Gui CreateMainMenuGUIForPlayer(Player p) {

        // The top-level menu, with one button for villager trades and one for global settings.
        final Gui gui = Gui.gui()
                .title(Component.text(ChatColor.DARK_GRAY + "       ✦ " + ChatColor.GREEN + ChatColor.BOLD + "TradeManager" + ChatColor.DARK_GRAY + " ✦    "))
                .type(GuiType.CHEST)
                .rows(3)
                .create();

        gui.setDefaultClickAction(event -> event.setCancelled(true));

        gui.setOpenGuiAction(event -> {});

        gui.setCloseGuiAction(event -> {});

        // Names, materials and descriptions match by index.
        String[] buttonNames = {"Villager Trades", "Settings"};
        XMaterial[] buttonMaterials = {XMaterial.EMERALD, XMaterial.WRITABLE_BOOK};
        String[] buttonDescriptions = {"View all villager types and add/disable trades/spawns.",
                "Edit general settings that revolve around trading with villagers."
        };

        GuiItem[] items = new GuiItem[buttonNames.length];

        ArrayList<String> lore = new ArrayList<>();

        for (int i = 0; i < items.length; i++) {

            final int finalI = i;

            final Material ITEM_MATERIAL = buttonMaterials[i].parseMaterial();
            assert ITEM_MATERIAL != null;

            items[i] = ItemBuilder.from(ITEM_MATERIAL).asGuiItem(event -> {

                PlayClickSoundForPlayer(p);

                if ("Villager Trades".equalsIgnoreCase(buttonNames[finalI])) {
                    Gui villagertradesGUI = CreateVillagerTradesMenuGUIForPlayer(p);
                    villagertradesGUI.open(p);
                } else if ("Settings".equalsIgnoreCase(buttonNames[finalI])) {
                    Gui SettingsGUIDisplay = createSettingsGUIForPlayer(p);

                    if (SettingsGUIDisplay != null) {
                        SettingsGUIDisplay.open(p);
                    }

                }

            });

        }

        // The Villager Trades button shows the head for the DEFAULT key instead of the emerald it
        // was built with.
        items[0].setItemStack(getVillagerHeadItem("DEFAULT"));

        for (int i = 0; i < items.length; i++) {
            lore.clear();
            ItemMeta meta = Objects.requireNonNull(items[i].getItemStack().getItemMeta());

            lore.clear();
            applyMetaWithLore(meta, ChatColor.GREEN + buttonNames[i], buttonDescriptions[i], 50);

            items[i].getItemStack().setItemMeta(meta);
        }

        ItemStack fillerStack = XMaterial.BLACK_STAINED_GLASS_PANE.parseItem();
        assert fillerStack != null;
        ItemMeta meta = fillerStack.getItemMeta();
        assert meta != null;
        meta.setDisplayName(" ");
        fillerStack.setItemMeta(meta);
        GuiItem FillerBlock = new GuiItem(fillerStack);

        // Every slot except 12 and 14 gets filler, so addItem puts Villager Trades at 12 and
        // Settings at 14, in array order.
        for (int i = 0; i < 27; i++) {
            if (i == 12 || i == 14) {
                continue;
            }

            gui.setItem(i, FillerBlock);
        }

        for (GuiItem item : items) {
            gui.addItem(item);
        }

        return gui;
    }

    // Settings GUI Settings
    public Gui createSettingsGUIForPlayer(Player p) {
        // Builds the global settings screen. The method opens the screen for the player itself
        // before returning it, so a caller that then calls open shows the same menu again.
        final Gui villagerTasksGUI = Gui.gui()
                .title(Component.text(ChatColor.DARK_GRAY + "           ✦ " + ChatColor.GREEN + ChatColor.BOLD + "Settings" + ChatColor.DARK_GRAY + " ✦        "))
                .type(GuiType.CHEST)
                .type(GuiType.CHEST)
                .rows(3)
                .create();

        villagerTasksGUI.setDefaultClickAction(event -> event.setCancelled(true));

        villagerTasksGUI.setOpenGuiAction(event -> {});

        villagerTasksGUI.setCloseGuiAction(event -> {});

        // Index 0 is a heading button with no case in the switch. The other six map one-to-one to
        // switch cases by name.
        final String[] buttonNames = {"Settings", "Villager Stock Reset Timer", "Restricted Trading Hours", "Prevent Trade Window", "Display Disabled Items", "Only Display Custom Trades", "Back"};
        final XMaterial[] buttonMaterials = {XMaterial.WRITABLE_BOOK, XMaterial.CLOCK, XMaterial.CLOCK, XMaterial.SPYGLASS, XMaterial.BARRIER, XMaterial.ANVIL, XMaterial.RED_DYE};

        final GuiItem[] items = new GuiItem[buttonNames.length];

        for (int i = 0; i < items.length; i++) {

            final int finalI = i;

            final Material ITEM_MATERIAL = buttonMaterials[i].parseMaterial();
            assert ITEM_MATERIAL != null;

            items[i] = ItemBuilder.from(ITEM_MATERIAL).asGuiItem(event -> {

                PlayClickSoundForPlayer(p);

                // Buttons are dispatched by name, so renaming an entry in buttonNames also means
                // renaming its case here and in updateSettingsMeta.
                switch (buttonNames[finalI]) {
                    case "Villager Stock Reset Timer" -> {
                        // Shift-click asks for a new value in chat: the player's id is added to
                        // the pending set once, the prompt is sent, and the menu closes so the
                        // player can type.
                        if (event.isShiftClick()) {
                            if (!PendingVillagerTimerReply.contains(p.getUniqueId())) {
                                PendingVillagerTimerReply.add(p.getUniqueId());
                            }

                            p.sendMessage(ChatColor.DARK_GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GREEN + "Enter the interval in ticks for how often you'd like to repeat this task. Say '" + ChatColor.YELLOW + "cancel" + ChatColor.GREEN + "' if you wish to cancel." );
                            p.closeInventory();

                        } else {
                            // A plain click flips the stored flag in Settings and in the config
                            // file. The reset task is then started with the stored interval
                            // converted to ticks, and this start call runs whether the flag was
                            // just switched on or off.
                            boolean isEnabled = Settings.getBoolean(SETTINGS_RESET_ALL_TRADE_STOCK.getKey());
                            Settings.put(SETTINGS_RESET_ALL_TRADE_STOCK.getKey(), !isEnabled);
                            updateConfigFile(SETTINGS_RESET_ALL_TRADE_STOCK.getKey(), !isEnabled, MAIN_CONFIG_FILE);
                            PlaySuccessSoundForPlayer(p);

                            ResetVillagerStockTask.startResetAllTradesTask(convertToTicks(Settings.getString(SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey())));
                            // All items are rebuilt from Settings and update redraws the menu, so
                            // the changed Currently line shows at once.
                            updateSettingsMeta(items, buttonNames);
                            villagerTasksGUI.update();
                        }
                    }
                    case "Restricted Trading Hours" -> {
                        if (event.isShiftClick()) {
                            if (!PendingRestrictedHoursReply.contains(p.getUniqueId())) {
                                PendingRestrictedHoursReply.add(p.getUniqueId());
                            }

                            p.sendMessage(ChatColor.DARK_GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GREEN + "Enter the time in ticks that players will be allowed to trade during. Say '" + ChatColor.YELLOW + "cancel" + ChatColor.GREEN + "' if you wish to cancel." );
                            p.closeInventory();

                        } else {
                            boolean isEnabled = Settings.getBoolean(SETTINGS_RESTRICTED_TRADING_HOURS.getKey());
                            Settings.put(SETTINGS_RESTRICTED_TRADING_HOURS.getKey(), !isEnabled);
                            updateConfigFile(SETTINGS_RESTRICTED_TRADING_HOURS.getKey(), !isEnabled, MAIN_CONFIG_FILE);
                            PlaySuccessSoundForPlayer(p);

                            updateSettingsMeta(items, buttonNames);
                            villagerTasksGUI.update();
                        }
                    }
                    // The remaining switches share one pattern: read, invert, store in both
                    // places, play the success sound, refresh the lore.
                    case "Prevent Trade Window" -> {
                        boolean isEnabled = Settings.getBoolean(SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey());
                        Settings.put(SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey(), !isEnabled);
                        updateConfigFile(SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey(), !isEnabled, MAIN_CONFIG_FILE);
                        PlaySuccessSoundForPlayer(p);

                        updateSettingsMeta(items, buttonNames);
                        villagerTasksGUI.update();
                    }
                    case "Display Disabled Items" -> {
                        boolean isEnabled = Settings.getBoolean(SETTINGS_DISPLAY_DISABLED_ITEMS.getKey());
                        Settings.put(SETTINGS_DISPLAY_DISABLED_ITEMS.getKey(), !isEnabled);
                        updateConfigFile(SETTINGS_DISPLAY_DISABLED_ITEMS.getKey(), !isEnabled, MAIN_CONFIG_FILE);
                        PlaySuccessSoundForPlayer(p);

                        updateSettingsMeta(items, buttonNames);
                        villagerTasksGUI.update();
                    }
                    case "Only Display Custom Trades" -> {
                        boolean isEnabled = Settings.getBoolean(SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey());
                        Settings.put(SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey(), !isEnabled);
                        updateConfigFile(SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey(), !isEnabled, MAIN_CONFIG_FILE);
                        PlaySuccessSoundForPlayer(p);

                        updateSettingsMeta(items, buttonNames);
                        villagerTasksGUI.update();
                    }
                    case "Back" -> {
                        Gui MenuGUIDisplay = CreateMainMenuGUIForPlayer(p);

                        if (MenuGUIDisplay != null) {
                            MenuGUIDisplay.open(p);
                        }

                    }
                }
            });

        }

        // Initial names and lore come from the same routine the switches use. No update call is
        // needed because the items are not placed yet.
        updateSettingsMeta(items, buttonNames);

        ItemStack fillerStack = XMaterial.BLACK_STAINED_GLASS_PANE.parseItem();
        assert fillerStack != null;
        ItemMeta meta = fillerStack.getItemMeta();
        assert meta != null;
        meta.setDisplayName(" ");
        fillerStack.setItemMeta(meta);

        final GuiItem FillerBlock = new GuiItem(fillerStack);
        // An air item used to clear slots 15 and 16 after the fill.
        final GuiItem airBlock = new GuiItem(Objects.requireNonNull(XMaterial.AIR.parseMaterial()));

        // All 27 slots get the pane first, and the buttons then overwrite their own slots.
        villagerTasksGUI.getFiller().fill(FillerBlock);

        // In triumph-gui's 1-based coordinates, row 1, column 5 is slot 4, the top centre.
        villagerTasksGUI.setItem(1, 5, items[0]); // Settings Block

        villagerTasksGUI.setItem(10, items[1]); // Stock Reset
        villagerTasksGUI.setItem(11, items[2]); // Restricted Trading Hours
        villagerTasksGUI.setItem(12, items[3]); // Prevent Trade Window
        villagerTasksGUI.setItem(13, items[4]); // Display Disabled Items
        villagerTasksGUI.setItem(14, items[5]); // Display Custom Trades Only

        villagerTasksGUI.setItem(18, items[6]); // Back Button

        // Slots 15 and 16 are set to air, leaving two blank spaces after the five switches in
        // slots 10–14.
        for (int i = 15; i < 17; i++) {
            villagerTasksGUI.setItem(i, airBlock);
        }

        villagerTasksGUI.open(p);

        return villagerTasksGUI;
    }

    /**
     * Rebuilds the name and lore of every settings button from the current Settings values. Only
     * the GuiItem stacks change, so a menu already on screen needs update() afterwards.
     */
    private void updateSettingsMeta(GuiItem[] items, String[] buttonNames) {
        // One lore list is reused for each button and cleared at the top of each pass.
        ArrayList<String> lore = new ArrayList<>();

        for (int i = 0; i < items.length; i++) {
            lore.clear();
            ItemMeta meta = Objects.requireNonNull(items[i].getItemStack().getItemMeta());

            // Settings and Back get only a name. The other five show their Currently state read
            // from Settings.
            switch (buttonNames[i]) {
                case "Settings" -> meta.setDisplayName(ChatColor.GREEN + "Settings");
                case "Back" -> meta.setDisplayName("Back");
                case "Villager Stock Reset Timer" -> {
                    boolean isEnabled = Settings.getBoolean(SETTINGS_RESET_ALL_TRADE_STOCK.getKey());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (isEnabled ? (ChatColor.GREEN + "Enabled") : (ChatColor.RED + "Disabled")));
                    // The interval is shown as the raw stored string. convertToTicks is applied
                    // only when the task is started.
                    lore.add(ChatColor.WHITE + "Interval: " + ChatColor.YELLOW + Settings.getString(SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey()));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "This enables a timer that resets all villager ");
                    lore.add(ChatColor.GOLD + "stock after a certain amount of time.");
                    lore.add(" ");
                    lore.add(ChatColor.YELLOW + "» Shift + LMB To Edit Interval «");
                    meta.setDisplayName("Villager Stock Reset Timer");
                    meta.setLore(lore);
                }
                case "Restricted Trading Hours" -> {
                    boolean isEnabled = Settings.getBoolean(SETTINGS_RESTRICTED_TRADING_HOURS.getKey());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (isEnabled ? (ChatColor.GREEN + "Enabled") : (ChatColor.RED + "Disabled")));
                    // The restricted-hours time is also shown exactly as stored.
                    lore.add(ChatColor.WHITE + "Time (Ticks): " + ChatColor.YELLOW + Settings.getString(SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getKey()));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "This settings makes trading only allowed");
                    lore.add(ChatColor.GOLD + "a specific time of day (ticks).");
                    lore.add(" ");
                    lore.add(ChatColor.YELLOW + "» Shift + LMB To Edit Time «");
                    meta.setDisplayName("Restricted Trading Hours");
                    meta.setLore(lore);
                }
                case "Prevent Trade Window" -> {
                    boolean isEnabled = Settings.getBoolean(SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW.getKey());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (isEnabled ? (ChatColor.GREEN + "Enabled") : (ChatColor.RED + "Disabled")));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "Disabling this setting prevents players from");
                    lore.add(ChatColor.GOLD + "opening the trading menu with villagers.");
                    lore.add(" ");
                    lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "* Only applies for Restricted Trading Hours *");
                    meta.setDisplayName("Prevent Trade Window");
                    meta.setLore(lore);
                }
                case "Display Disabled Items" -> {
                    boolean isEnabled = Settings.getBoolean(SETTINGS_DISPLAY_DISABLED_ITEMS.getKey());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (isEnabled ? (ChatColor.GREEN + "Enabled") : (ChatColor.RED + "Disabled")));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "Disabling this setting prevents disabled trades");
                    lore.add(ChatColor.GOLD + "from being shown in the trader GUI");
                    meta.setDisplayName(ChatColor.WHITE + "Display Disabled Items");
                    meta.setLore(lore);
                }
                case "Only Display Custom Trades" -> {
                    boolean isEnabled = Settings.getBoolean(SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES.getKey());
                    lore.add(" ");
                    lore.add(ChatColor.WHITE + "Currently: " + (isEnabled ? (ChatColor.GREEN + "Enabled") : (ChatColor.RED + "Disabled")));
                    lore.add(" ");
                    lore.add(ChatColor.GOLD + "Enabling this setting would make all Villager Trades");
                    lore.add(ChatColor.GOLD + "ONLY display custom trades");
                    lore.add(" ");
                    lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Global Setting: " + ChatColor.RESET + ChatColor.DARK_RED + "This is a global setting");
                    lore.add(ChatColor.DARK_RED + "for ALL Villager Types (+Wandering-Traders).");
                    meta.setDisplayName(ChatColor.WHITE + "Only Display Custom Trades");
                    meta.setLore(lore);
                }

            }

            items[i].getItemStack().setItemMeta(meta);
        }
    }

    /**
     * Refreshes one control of the custom editor. The pair index picks which field to show, and
     * the parity of the index picks the trade: odd indexes show the top trade and even indexes the
     * bottom one.
     */
    private void updateItemMetaForCustomTrades(GuiItem[] items, int i, PaginatedGui gui, String villagerType) {

        String action;

        // Each pair maps to the action key that updateItemMeta switches on.
        if (i == 9 || i == 10) {
            action = "weight";
        }  else if (i == 11 || i == 12) {
            action = "maxStock";
        } else if (i == 13 || i == 14) {
            action = "cooldown";
        } else if (i == 15 || i == 16) {
            action = "level";
        } else if (i == 17 || i == 18) {
            action = "experience";
        } else if (i == 19 || i == 20) {
            action = "per-player-limit";
        } else if (i == 21 || i == 22) {
            action = "restock-timer";
        } else {
            // An index outside 9–22 is labelled as a restock control, the same as 21 and 22.
            action = "restock-timer";
        }

        // The list is read fresh from Settings, so a refresh right after an edit shows the stored
        // value.
        List<String> customTrades = new ArrayList<>(Settings.getStringList("Villager-Trades." + capitalizeFirstLetter(villagerType) + ".Custom-Trades"));
        int pageNumber = gui.getCurrentPageNum();
        int indexToChange = 2 * (pageNumber - 1);

        // Example: on page 2, index 11 gives entry 2 and index 12 gives entry 3.
        if (i % 2 == 0) {
            indexToChange++;
        }

        // A position past the end of the list is shown as N/A.
        if (indexToChange >= 0 && indexToChange < customTrades.size()) {
            String tradeToChange = customTrades.get(indexToChange);
            updateItemMeta(items[i], action, tradeToChange);
        } else {
            updateItemMeta(items[i], action, null);
        }
    }

    /**
     * Builds the name and lore for one control from the action key. A null trade string makes each
     * case show N/A instead of parsing.
     */
    private void updateItemMeta(GuiItem item, String action, String tradeToChange) {
        ItemMeta meta = Objects.requireNonNull(item.getItemStack().getItemMeta());
        meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);

        List<String> lore = new ArrayList<>();
        // Every lore opens and closes with a blank yellow line, added outside the switch.
        lore.add(ChatColor.YELLOW + " ");

        String displayName;
        switch (action) {
            case "weight" -> {
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                // getTradeWeight is called only when a trade string exists; the same holds for
                // each getter below.
                displayName = tradeToChange != null ? "Trade Chance: " + getTradeWeight(tradeToChange) + "%" : "Trade Chance: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "These are the odds of this custom trade appearing.");
            }
            case "maxStock" -> {
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                displayName = tradeToChange != null ? "Max Stock: " + getMaxTradeUses(tradeToChange) : "Max Stock: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is the max amount a player can trade");
                lore.add(ChatColor.GOLD + "before having to wait for a re-stock.");
            }
            case "cooldown" -> {
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+60) | Shift + RMB (-60)");
                displayName = tradeToChange != null ? "Cooldown: " + getCustomTradeCooldown(tradeToChange) : "Cooldown: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is the trade cooldown a player would");
                lore.add(ChatColor.GOLD + "have to wait in seconds before trading again.");
            }
            case "level" -> {
                lore.add(ChatColor.YELLOW + "LMB (Increase Level) | RMB (Decrease Level)");
                displayName = tradeToChange != null ? "Level: " + getCustomTradeLevel(tradeToChange).toUpperCase() : "Level: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is the trade level a villager will");
                lore.add(ChatColor.GOLD + "require to be for a chance to get the trade.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");
            }
            case "experience" -> {
                displayName = tradeToChange != null ? "Experience: " + getCustomTradeExp(tradeToChange) : "Experience: N/A";
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the trade experience a villager will");
                lore.add(ChatColor.GOLD + "get when the trade is successfully made.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Doesn't Apply To Wandering Traders");
            }
            case "per-player-limit" -> {
                displayName = tradeToChange != null ? "Per-Player Limit: " + getPerPlayerLimit(tradeToChange) : "Per-Player Limit: N/A";
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+5) | Shift + RMB (-5)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the trade limit that represents the amount");
                lore.add(ChatColor.GOLD + "of times a trade can be done by a player.");
                lore.add(ChatColor.YELLOW + " ");
            }
            case "restock-timer" -> {
                displayName = tradeToChange != null ? "Restock Timer: " + getCustomTradeRestockCooldown(tradeToChange) : "Restock Timer: N/A";
                lore.add(ChatColor.YELLOW + "LMB (+1) | RMB (-1)");
                lore.add(ChatColor.YELLOW + "Shift + LMB (+10) | Shift + RMB (-10)");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.GOLD + "This is the restock timer that represents");
                lore.add(ChatColor.GOLD + "the amount of time in minutes for a trade");
                lore.add(ChatColor.GOLD + "to restock.");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) Setting this to '0' will make it");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "behave like normal trades.");
            }
            // Any action key not listed above ends up here.
            default -> {
                lore.add(ChatColor.YELLOW + "ERROR");
                displayName = tradeToChange != null ? "Level: " + getCustomTradeLevel(tradeToChange).toUpperCase() : "ERROR: N/A";
                lore.add(" ");
                lore.add(ChatColor.GOLD + "This is.. wait this is an error huh.");
                lore.add(ChatColor.GOLD + "report this to the discord please!");
                lore.add(ChatColor.YELLOW + " ");
                lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "(!) THIS IS AN ERROR, PLEASE REPORT ON DISCORD.");
            }
        }

        // The closing blank line follows every case, default included.
        lore.add(ChatColor.YELLOW + " ");

        // Only the item's stack changes here. The caller pushes it into its slot with updateItem.
        meta.setDisplayName(ChatColor.WHITE + displayName);
        meta.setLore(lore);
        item.getItemStack().setItemMeta(meta);
    }
}
