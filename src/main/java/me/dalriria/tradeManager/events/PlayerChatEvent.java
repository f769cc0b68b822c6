/*
 * Captures a player's next chat line as the answer to a pending settings prompt, tracked by the
 * two pending-reply UUID sets on TradeManager_2. A valid reply is written to both the in-memory
 * settings and the main config file and confirmed to the player, while "cancel" in any case ends
 * the prompt and changes nothing. Each handled reply has its chat event cancelled so it is not
 * broadcast, and after invalid input the player stays pending so they can try again.
 */
package me.dalriria.tradeManager.events;

import java.util.UUID;

import me.dalriria.tradeManager.TradeManager_2;
import me.dalriria.tradeManager.storage.Functions;
import me.dalriria.tradeManager.tasks.ResetVillagerStockTask;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class PlayerChatEvent implements Listener {
    @EventHandler
    public void OnPlayerAsyncChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        String message = event.getMessage();
        boolean isAsync = event.isAsynchronous();

        // The timer prompt is checked first, so a player pending on both prompts has this line
        // taken as the timer reply only.
        if (TradeManager_2.PendingVillagerTimerReply.contains(playerUUID)) {
            handleVillagerTimerReply(event, player, message, isAsync);
            return;
        }

        if (TradeManager_2.PendingRestrictedHoursReply.contains(playerUUID)) {
            handleRestrictedHoursReply(event, player, message, isAsync);
            return;
        }
    }

    private void handleVillagerTimerReply(AsyncPlayerChatEvent event, Player player, String message, boolean isAsync) {
        UUID playerUUID = player.getUniqueId();
        if (message.equalsIgnoreCase("cancel")) {
            TradeManager_2.PendingVillagerTimerReply.remove(playerUUID);
            event.setCancelled(true);
            return;
        }

        try {
            // convertToTicks runs before anything is saved, so input it rejects with
            // IllegalArgumentException leaves settings and config unchanged and the player still
            // pending.
            long interval = Functions.convertToTicks(message);
            // The raw text such as "2h" is stored rather than the tick count, and the config file
            // gets the same value as the in-memory settings.
            TradeManager_2.Settings.put(TradeManager_2.SettingsModule.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey(), message);
            TradeManager_2.updateConfigFile(TradeManager_2.SettingsModule.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey(), message, TradeManager_2.MAIN_CONFIG_FILE);

            // The reset task is restarted only when stock resets are enabled; otherwise the new
            // interval is just saved.
            if(TradeManager_2.Settings.getBoolean(TradeManager_2.SettingsModule.SETTINGS_RESET_ALL_TRADE_STOCK.getKey())) {
                // Chat events may arrive off the main thread, so runTask hands the restart to the
                // server thread, while a synchronous event restarts it directly.
                if (isAsync) {
                    Bukkit.getScheduler().runTask(TradeManager_2.getPlugin(), () -> ResetVillagerStockTask.startResetAllTradesTask(interval));
                } else {
                    ResetVillagerStockTask.startResetAllTradesTask(interval);
                }
            }

            player.sendMessage(ChatColor.DARK_GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GREEN + "Successfully set Villager Reset Timer's Interval to '" + message + "'.");
            TradeManager_2.PendingVillagerTimerReply.remove(playerUUID);
        } catch (IllegalArgumentException e) {
            player.sendMessage(ChatColor.DARK_RED + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Invalid format, example: '2h' is every 2 hours or '5m' is every 5 minutes.");
        }
        // Cancelled on success and on invalid input alike, so neither the reply nor a failed
        // attempt shows in public chat.
        event.setCancelled(true);
    }

    private void handleRestrictedHoursReply(AsyncPlayerChatEvent event, Player player, String message, boolean isAsync) {
        UUID playerUUID = player.getUniqueId();
        if (message.equalsIgnoreCase("cancel")) {
            TradeManager_2.PendingRestrictedHoursReply.remove(playerUUID);
            event.setCancelled(true);
            return;
        }

        // Functions.parseTickRange only reports validity here; if it passes, the text itself is
        // what gets stored.
        if (!Functions.parseTickRange(message)) {
            player.sendMessage(ChatColor.DARK_RED + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.RED + "Invalid format, example: 1000-13000. Time is based off ticks and the start time must be less than the end time.");
            event.setCancelled(true);
            return;
        }

        TradeManager_2.Settings.put(TradeManager_2.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getKey(), message);
        TradeManager_2.updateConfigFile(TradeManager_2.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_TIME.getKey(), message, TradeManager_2.MAIN_CONFIG_FILE);

        player.sendMessage(ChatColor.DARK_GREEN + "TradeManager" + ChatColor.GRAY + " » " + ChatColor.GREEN + "Successfully set Restricted Trading Hours Time (Ticks) to '" + message + "'.");
        TradeManager_2.PendingRestrictedHoursReply.remove(playerUUID);
        event.setCancelled(true);
    }
}
