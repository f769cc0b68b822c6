/*
 * Builds the three-row menu for buying one merchant recipe with money: the result in slot 11, the
 * price item in slot 13 and a Buy button in slot 15. A default click action cancels every click,
 * so none of the shown items can be taken out. A Buy click checks, in order, premium plus Vault
 * economy, remaining stock and payment. Only after all three pass does it give the item and count
 * one use on the recipe.
 */
package me.dalriria.tradeManager.gui;

import me.dalriria.tradeManager.TradeManager_2;
import me.dalriria.tradeManager.data.VillagerTradeUtils;
import me.dalriria.tradeManager.storage.Functions;

import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;

import dev.triumphteam.gui.builder.item.ItemBuilder;
import dev.triumphteam.gui.guis.Gui;

public class TradeMenuFinder {

    /**
     * The menu for a money trade: the result, its price and a Buy button that pays through the
     * Vault economy. Buying is a premium feature.
     */
    public static Gui createMenu(Player p, MerchantRecipe recipe, Villager villager, int worth) {
        final Gui gui = Gui.gui()
                .title(Component.text(ChatColor.DARK_GRAY + "◆ " + ChatColor.GREEN + ChatColor.BOLD + "Money Trade" + ChatColor.DARK_GRAY + " ◆"))
                .rows(3)
                .create();

        gui.setDefaultClickAction(event -> event.setCancelled(true));

        // The result is cloned so that the item shown in the menu is not the recipe's own stack.
        gui.setItem(11, ItemBuilder.from(recipe.getResult().clone()).asGuiItem());
        gui.setItem(13, ItemBuilder.from(VillagerTradeUtils.createMoneyVault(worth)).asGuiItem());
        ItemStack buyButton = new ItemStack(Material.EMERALD);
        ItemMeta buyMeta = buyButton.getItemMeta();
        Functions.applyMetaWithLore(buyMeta, ChatColor.GREEN + "Buy", "Click to buy this trade for " + worth + ".", 30);
        buyButton.setItemMeta(buyMeta);

        gui.setItem(15, ItemBuilder.from(buyButton).asGuiItem(event -> {
            Functions.PlayClickSoundForPlayer(p);

            if (!TradeManager_2.isEconomyEnabled()) {
                p.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "This is a " + ChatColor.AQUA + "premium"
                        + ChatColor.RED + " only feature that requires you have the vault plugin installed to work properly.");
                return;
            }

            // Stock is checked before any money is taken, so an out-of-stock trade never charges
            // the player; for example, 3 uses of max 3 stops here.
            if (recipe.getUses() >= recipe.getMaxUses()) {
                VillagerTradeUtils.sendError(p, TradeManager_2.Settings.getString(TradeManager_2.ConfigKey.TRADE_OUT_OF_STOCK.path()));
                return;
            }

            Economy economy = Bukkit.getServicesManager().load(Economy.class);
            // withdrawPlayer runs only when has succeeds. A failed withdrawal is reported the same
            // way as a balance that is too low.
            if (!economy.has(p, worth) || !economy.withdrawPlayer(p, worth).transactionSuccess()) {
                VillagerTradeUtils.sendError(p, "You cannot afford this trade.");
                return;
            }

            VillagerTradeUtils.giveItems(p, recipe.getResult().clone());
            // Counting the use on the recipe makes repeated purchases run into the stock check
            // above once uses reach max uses.
            recipe.setUses(recipe.getUses() + 1);
            VillagerTradeUtils.sendSuccess(p, "Bought the trade for " + worth + ".");
        }));

        return gui;
    }
}
