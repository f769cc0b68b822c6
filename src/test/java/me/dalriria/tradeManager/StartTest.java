/*
 * Checks what enabling the plugin leaves behind: default data files, the loaded settings, the
 * command executor, the registered listeners and the one pending scheduled task. It then checks
 * that the console "stop" command writes each player's in-memory trade counts to a playerdata file
 * named by UUID.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import me.dalriria.tradeManager.storage.SavePlayerData;

import org.junit.jupiter.api.Test;

/**
 * Start and stop.
 */
class StartTest extends ConsoleTest {

    @Test
    void startWritesDefaultsRegistersAndStopSavesPlayerData() {
        // playerdata is checked only for existence; it holds one file per player, as asserted at
        // the end.
        for (String file : List.of("config.yml", "vanilla-overrides.yml", "global-defaults.yml", "playerdata")) {
            assertTrue(Files.exists(dataFile(file)), file);
        }
        assertTrue(TradeManager_2.Settings.getBoolean("Villager-Spawns.Wandering-Trader.Enabled"));
        assertEquals("PAPER", TradeManager_2.Settings.getString(TradeManager_2.ConfigKey.CUSTOM_TRADES_DEFAULT_VAULT_ITEM.path()));

        assertInstanceOf(me.dalriria.tradeManager.command.TradeManagerCommand.class, server().getPluginCommand("trademanager").getExecutor());
        List<String> listeners = server().getPluginManager().getListenerNames(TradeManager_2.getPlugin());
        for (String listener : List.of("events.InteractEntityEvent", "listener.TradeListener", "events.PlayerChatEvent",
                "events.PlayerDisconnectEvent", "events.SpawnEvents", "events.TradeRestockCooldown")) {
            assertTrue(listeners.contains("me.dalriria.tradeManager." + listener), listener);
        }
        // The TradeEvents class must not be registered, even though the other event classes are.
        assertTrue(!listeners.contains("me.dalriria.tradeManager.events.TradeEvents"));
        // The repeating restock check; the player-data load ran on the first tick and the stock reset
        // task is off by default.
        assertEquals(1, server().getScheduler().getPendingCount());

        // A random UUID ensures the file checked at the end can only come from this entry.
        UUID player = UUID.randomUUID();
        // Entries use the trade's three item parts followed by how many times the player has made
        // it, the same format TradingTest reads back.
        SavePlayerData.playerTrades.put(player, List.of("EMERALD:1->EMPTY_SLOT->BREAD:6->2"));
        String printed = run("stop");
        assertTrue(printed.contains("Disabling TradeManager"));
        assertTrue(Files.exists(dataFile("playerdata/" + player + ".yml")));
    }
}
