/*
 * Handles the plugin's admin command: senders without the admin permission are stopped first, then
 * the first argument, matched case-insensitively, picks an action: reload the three configuration
 * files, give a money item, reset cached villagers, or report the weather. With no argument, a
 * player is shown the main menu. Every path returns true, so Bukkit never prints the command's
 * registered usage text, and all replies share the same coloured prefix style.
 */
package me.dalriria.tradeManager.command;

import me.dalriria.tradeManager.guis.GUIHandler;
import me.dalriria.tradeManager.TradeManager_2;
import me.dalriria.tradeManager.data.VillagerTradeUtils;
import me.dalriria.tradeManager.events.TradeRestockCooldown;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

import dev.triumphteam.gui.guis.Gui;

public class TradeManagerCommand implements CommandExecutor {

    /**
     * Checks permission, then argument count, then the sender type inside each branch, and sends
     * all feedback itself instead of relying on the return value.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // A console or other non-player sender without permission is turned away silently, since
        // only players get the refusal message.
        if (!sender.hasPermission("trademanager.admin")) {
            if (sender instanceof Player) {
                sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "You don't have permission to use this command!");
            }
            return true;
        }
        if (args.length > 0) {
            if (args[0].equalsIgnoreCase("reload")) {
                // The three files are reloaded one after another through the plugin singleton, and
                // the success message is sent no matter how each load turned out.
                TradeManager_2.getPlugin().loadConfigFile(TradeManager_2.MAIN_CONFIG_FILE);
                TradeManager_2.getPlugin().loadConfigFile(TradeManager_2.VANILLA_OVERRIDE_CONFIG_FILE);
                TradeManager_2.getPlugin().loadConfigFile(TradeManager_2.GLOBAL_DEFAULTS_CONFIG_FILE);
                sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GREEN + "Successfully reloaded all configuration files.");
                return true;
            } else if (args[0].equalsIgnoreCase("money")) {
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    // The economy check comes before any argument checks, so without it even a
                    // missing or bad amount only gets the feature notice.
                    if (!TradeManager_2.isEconomyEnabled()) {
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "This is a " + ChatColor.AQUA + "premium"
                                + ChatColor.RED + " only feature that requires you have the vault plugin installed to work properly.");
                        return true;
                    }
                    // Arguments after the amount are ignored, so "money 50 extra" still gives 50.
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "You must enter a valid amount.");
                        return true;
                    }
                    try {
                        // Input such as "3.5", "abc" or "3000000000" (beyond int range) throws
                        // NumberFormatException and is handled by the catch below.
                        int amount = Integer.parseInt(args[1]);
                        // Zero and negative amounts such as "-5" are rejected before any item is
                        // created.
                        if (amount <= 0) {
                            player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Amount must be greater than zero.");
                            return true;
                        } else {
                            // The item is built from the parsed amount and then passed to
                            // giveItems for the player.
                            ItemStack vault = VillagerTradeUtils.createMoneyVault(amount);
                            VillagerTradeUtils.giveItems(player, vault);
                            player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GREEN + "You have received "
                                    + amount + " as a money item (used for custom trades).");
                        }
                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Invalid number format. Please enter a valid integer amount.");
                    }
                    // Also reached after a parse failure, so the command is still treated as
                    // handled.
                    return true;
                } else {
                    sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Only players can use this command!");
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("reset-villagers")) {
                if (sender instanceof Player) {
                    // The reset runs as a task on the main thread at the next tick, so the
                    // confirmation below is sent at once, before the loop has finished.
                    Bukkit.getScheduler().runTask(TradeManager_2.getPlugin(), () -> {
                        // Only entities in the shared cache are reset, so villagers not in it keep
                        // their trades and levels.
                        for (Entity entity : TradeRestockCooldown.entityCache) {
                            if (entity instanceof Villager) {
                                Villager villager = (Villager) entity;
                                // Switching the profession away and back clears the villager's trades
                                Villager.Profession profession = villager.getProfession();
                                villager.setProfession(Villager.Profession.NONE);
                                villager.setProfession(profession);
                                // Experience goes back to 0 and the level to 1, which puts the
                                // villager at its starting tier along with its cleared trades.
                                villager.setVillagerExperience(0);
                                villager.setVillagerLevel(1);
                            }
                        }
                    });
                    sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GREEN + "Successfully reset all villager levels/trades.");
                    return true;
                } else {
                    sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Only players can use this command!");
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("check-weather")) {
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    // The weather text is worked out for the player, so the reply reflects that
                    // player's situation.
                    String weatherCondition = VillagerTradeUtils.getWeather(player);
                    // This branch uses a different prefix label from the other replies.
                    player.sendMessage(ChatColor.GREEN + "WeatherManager" + ChatColor.GRAY + " » " + ChatColor.AQUA + "Current weather: " + ChatColor.YELLOW + weatherCondition);
                    return true;
                } else {
                    sender.sendMessage(ChatColor.GREEN + "WeatherManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Only players can use this command!");
                    return true;
                }
            } else {
                // Any other first argument, such as a misspelt subcommand, ends here with the
                // generic usage notice.
                sendInvalidUsage(sender);
                return true;
            }
        } else {
            // With no arguments, a player gets the main menu. If the menu is null, or the sender
            // is not a player, nothing is sent.
            if (sender instanceof Player) {
                final Player player = (Player) sender;
                // A new GUIHandler is made on every call, so the menu is built fresh for each use.
                final Gui tradeMenu = new GUIHandler().CreateMainMenuGUIForPlayer(player);
                if (tradeMenu != null) {
                    tradeMenu.open(player);
                }
            }
        }
        // Only the no-argument branch reaches this return, because every subcommand branch returns
        // on its own.
        return true;
    }

    /**
     * Sends the shared invalid-usage reply, used only for an unknown first argument.
     */
    private void sendInvalidUsage(CommandSender sender) {
        sender.sendMessage(ChatColor.GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Invalid command usage.");
    }
}
