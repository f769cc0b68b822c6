/*
 * Runs the merchant timers and storage against a live test server. It checks the one-minute
 * restock check, the entity cache that follows spawns, chunk loads and deaths, the periodic stock
 * reset that skips disabled worlds, and player trade counts that survive a restart. Time is moved
 * forward with tick commands, and the stored sell-out timestamp is moved back so that a minute of
 * waiting can be faked.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;

import me.dalriria.tradeManager.events.TradeRestockCooldown;
import me.dalriria.tradeManager.storage.SavePlayerData;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Villager;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.server.StandInVillager;
import standin.server.StandInWorld;

/**
 * The restock timer, the stock reset timer and stored player trade counts.
 */
class MerchantTasksTest extends MerchantConsoleTest {

    @Test
    void restockTimerRestocksOnceItHasRunSinceTheSellOut() {
        set("Villager-Trades.Farmer.Custom-Trades", List.of(customTrade("EMERALD:1", "APPLE:1", 100, 1, 0, "NOVICE", 0, 1),
                customTrade("EMERALD:1", "COOKIE:1", 100, 1, 0, "NOVICE", 0, 0)));
        // Alex buys each trade once, so both sell out. After the villager replenishes, the cookie
        // trade shows 0/1 uses while the apple trade stays at 1/1, waiting for its own restock.
        String out = run("join alex", "give alex EMERALD:5", "spawn villager f farmer", "acquire f WHEAT:20 > EMERALD 16",
                "interact alex f", "take alex", "select alex 1", "take alex", "close alex", "replenish f", "tick 1201");
        assertTrue(out.contains("trade 0: EMERALD x1 -> APPLE x1 (uses 1/1)\n  trade 1: EMERALD x1 -> COOKIE x1 (uses 0/1)"), out);
        // The check runs every 1200 ticks from the first tick at start; the first one after the
        // sell-out starts the clock, and a minute later a check restocks.
        PersistentDataContainer data = server().getEntity("f").getPersistentDataContainer();
        // This is the key under which the sell-out time of the apple trade is stored on the
        // villager.
        NamespacedKey soldOut = new NamespacedKey(TradeManager_2.getPlugin(), "trade_emerald-1_none_apple-1");
        long firstSeen = data.get(soldOut, PersistentDataType.LONG);
        assertTrue(Math.abs(Instant.now().getEpochSecond() - firstSeen) < 5);
        // Moving the stored time back 59 seconds is one second short of the 1-minute restock, so
        // the next check leaves the trade sold out.
        data.set(soldOut, PersistentDataType.LONG, firstSeen - 59);
        run("tick 1200");
        assertEquals(1, recipe("f", 0).getUses());
        // At 60 seconds the restock is due, so the next check sets uses back to 0, shows the
        // particles and removes the timestamp.
        data.set(soldOut, PersistentDataType.LONG, firstSeen - 60);
        assertTrue(run("tick 1200").contains("[world] 10 VILLAGER_HAPPY particles around f"));
        assertEquals(0, recipe("f", 0).getUses());
        assertFalse(data.has(soldOut, PersistentDataType.LONG));
    }

    @Test
    void spawnedLoadedAndKilledMerchantsEnterAndLeaveTheCache() {
        run("spawn villager f farmer", "spawn trader t");
        StandInWorld world = server().getWorld("world");
        StandInVillager loaded = new StandInVillager(server(), "l", world, Villager.Profession.MASON, 1);
        server().loadEntities(world, loaded);
        // A villager loaded with a chunk enters the cache as well as spawned ones.
        assertTrue(TradeRestockCooldown.entityCache.containsAll(List.of(server().getEntity("f"), server().getEntity("t"), loaded)));
        run("kill f");
        // The cache is static and can still hold entities from servers of earlier tests, so only
        // entities of this server are counted; after f dies, t and l remain.
        assertEquals(2, TradeRestockCooldown.entityCache.stream().filter(entity -> entity.getServer() == server()).count());
    }

    @Test
    void stockResetTimerResetsEveryIntervalExceptInDisabledWorlds() throws Exception {
        // The values are written to disk and then the server is restarted, because
        // updateConfigFile does not change Settings. "30s" is 600 ticks at 20 ticks per second.
        TradeManager_2.updateConfigFile("Settings.Reset-All-Trade-Stock.Enabled", true, TradeManager_2.MAIN_CONFIG_FILE);
        TradeManager_2.updateConfigFile("Settings.Reset-All-Trade-Stock.Interval", "30s", TradeManager_2.MAIN_CONFIG_FILE);
        TradeManager_2.updateConfigFile("Settings.Disabled-Worlds", List.of("nether"), TradeManager_2.MAIN_CONFIG_FILE);
        restart();
        run("join alex", "give alex WHEAT:64", "spawn villager f farmer", "spawn villager g farmer 1 nether",
                "acquire f WHEAT:20 > EMERALD 16", "acquire g WHEAT:20 > EMERALD 16",
                "interact alex f", "take alex", "close alex", "interact alex g", "take alex", "close alex");
        // The first reset runs on the first tick at start and resets on the next; the next one 600
        // ticks later.
        assertTrue(run("tick 3").contains("VILLAGER_HAPPY particles around f"));
        // 3 + 597 = 600 ticks: the second reset has started but has not yet applied, so the use
        // made since the first reset is still there.
        run("interact alex f", "take alex", "close alex", "tick 597");
        assertEquals(1, recipe("f", 0).getUses());
        run("tick 3");
        assertEquals(0, recipe("f", 0).getUses());
        // g is in the nether, which is on the disabled-world list, so its earlier use is never
        // reset.
        assertEquals(1, recipe("g", 0).getUses());
    }

    @Test
    void playerTradeCountsPersistAcrossARestart() throws Exception {
        // The cookie trade allows 5 uses in stock but limits each player to 2.
        TradeManager_2.updateConfigFile("Villager-Trades.Farmer.Custom-Trades",
                List.of(customTrade("EMERALD:1", "COOKIE:1", 100, 5, 0, "NOVICE", 2, 0)), TradeManager_2.MAIN_CONFIG_FILE);
        restart();
        String[] trade = {"join alex", "give alex EMERALD:5", "spawn villager f farmer", "acquire f WHEAT:20 > EMERALD 16",
                "interact alex f", "take alex", "take alex"};
        // Two take steps make two purchases, which reaches the per-player limit.
        run(trade);
        String file = "playerdata/" + server().getPlayer("alex").getUniqueId() + ".yml";
        run("stop");
        // Stopping the server wrote the per-player count, 2, after the trade key.
        assertEquals("trades:\n- EMERALD:1->EMPTY_SLOT->COOKIE:1->2", readDataFile(file).strip());
        // Clearing the in-memory counts means the refusal below can only come from the file read
        // at the next start.
        SavePlayerData.playerTrades.clear();
        startServer();
        // One tick passes before trading again, after the start that loads player data.
        run("tick 1");
        assertTrue(run(trade).contains("You have used this trade 2 of 2 times."));
    }
}
