/*
 * Handles the admin command. Senders without the "trademanager.admin" permission are refused, and
 * only players are told why. A "reload" argument reloads the three configuration files, and any
 * other argument gets an error line. With no arguments, a player is shown the main menu GUI built
 * by GUIHandler.
 */
package me.dalriria.tradeManager.commands;

import me.dalriria.tradeManager.TradeManager_2;
import me.dalriria.tradeManager.guis.GUIHandler;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import dev.triumphteam.gui.guis.Gui;

public class TradeManagerCommand implements CommandExecutor {

    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        // The command returns true even when refused, so Bukkit does not also print the usage text
        // from the plugin description; console senders are refused silently.
        if (!sender.hasPermission("trademanager.admin")) {
            if (sender instanceof Player player) {
                sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " \u00bb " + ChatColor.RED + "You don't have permission to use this command!");
            }
            return true;
        }

        if (args.length > 0) {
            if (args[0].equalsIgnoreCase("reload")) {
                // The success message is sent right after these three calls, without checking any
                // result from them.
                TradeManager_2.getPlugin().loadConfigFile(TradeManager_2.MAIN_CONFIG_FILE);
                TradeManager_2.getPlugin().loadConfigFile(TradeManager_2.VANILLA_OVERRIDE_CONFIG_FILE);
                TradeManager_2.getPlugin().loadConfigFile(TradeManager_2.GLOBAL_DEFAULTS_CONFIG_FILE);
                sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " \u00bb " + ChatColor.GREEN + "Successfully reloaded all configuration files.");
                return true;
            } else {
                // Only the first argument is checked, so "reload extra" still reloads, while any
                // other first word lands here.
                sendCommandUsage(sender);
                return true;
            }
        }

        // A console sender with no arguments reaches this point and nothing happens; a null menu
        // from the handler also opens nothing.
        if (sender instanceof Player player) {
            GUIHandler menuGUI = new GUIHandler();
            Gui MenuGUIDisplay = menuGUI.CreateMainMenuGUIForPlayer(player);
            if (MenuGUIDisplay != null) {
                MenuGUIDisplay.open(player);
            }
        }

        return true;
    }

    private void sendCommandUsage(CommandSender sender) {
        sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " \u00bb " + ChatColor.RED + "Invalid command usage.");
    }
}
