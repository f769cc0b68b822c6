/*
 * Checks how the plugin handles spawns, career changes and newly acquired merchant trades against
 * the Villager-Spawns, Villager-Trades and Settings config keys. Each test writes its config with
 * set() before spawning, then runs console commands that spawn villagers or traders, change
 * careers, make a villager acquire a recipe and list its recipes. Disabled professions cancel
 * spawns and career changes, and worlds listed in Settings.Disabled-Worlds skip all of these
 * rules. Acquired trades matching a Disabled-Trades entry are dropped, and custom trades are added
 * when the villager's level and the trade chance allow.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Spawns, career changes and acquired trades.
 */
class SpawnAndAcquireTest extends MerchantConsoleTest {

    @Test
    void disabledProfessionsDoNotSpawnOrTakeCareers() {
        set("Villager-Spawns.Farmer.Enabled", false);
        set("Villager-Spawns.Wandering-Trader.Enabled", false);
        // Librarian l spawns normally; its change to the disabled farmer career is cancelled,
        // while the change to cleric goes through.
        String out = run("spawn villager f farmer", "spawn trader t", "spawn villager l librarian", "career l farmer", "career l cleric");
        assertTrue(out.contains("the spawn of f was cancelled"));
        assertTrue(out.contains("the spawn of t was cancelled"));
        assertTrue(out.contains("spawned villager l (LIBRARIAN"));
        assertTrue(out.contains("the career change to FARMER was cancelled"));
        assertTrue(out.contains("[l] is now a CLERIC"));
    }

    @Test
    void disabledWorldsAreSkipped() {
        set("Villager-Spawns.Farmer.Enabled", false);
        set("Villager-Spawns.Wandering-Trader.Enabled", false);
        set("Villager-Trades.Farmer.Disabled-Trades", List.of("EMPTY_SLOT->EMPTY_SLOT->BREAD:6"));
        set("Villager-Trades.Farmer.Custom-Trades", List.of(customTrade("EMERALD:1", "DIAMOND:1", 100, 5, 0, "NOVICE", 0, 0)));
        set("Settings.Disabled-Worlds", List.of("nether", "world"));
        // Everything happens in nether, which is in Disabled-Worlds. So the disabled farmer and
        // trader still spawn, the career change is allowed and the disabled bread trade is
        // acquired.
        String out = run("spawn villager f farmer 1 nether", "spawn trader t nether", "career f farmer",
                "acquire f EMERALD > BREAD:6 12", "recipes f");
        assertTrue(out.contains("[nether] spawned villager f (FARMER"));
        assertTrue(out.contains("[nether] spawned wandering trader t"));
        assertTrue(out.contains("[f] is now a FARMER"));
        assertTrue(out.contains("[f] acquired EMERALD x1 -> BREAD x6"));
        // Only the acquired bread trade is there. The custom diamond trade was not added, even at
        // 100% chance.
        assertTrue(out.contains("[f] 1 trades"), "no custom trade added in a disabled world");

        set("Settings.Disabled-Worlds", List.of("world"));
        // alex is in world, which stays in Disabled-Worlds, so opening f leaves the disabled bread
        // trade in place.
        out = run("join alex", "interact alex f", "show alex");
        assertTrue(out.contains("trade 0: EMERALD x1 -> BREAD x6"), "the disabled trade stays when the player's world is disabled");
    }

    @Test
    void acquiringFiltersDisabledAndAddsCustomTradesByLevelAndChance() {
        set("Villager-Trades.Farmer.Disabled-Trades", List.of("EMPTY_SLOT->EMPTY_SLOT->BREAD:6", "WHEAT:20->EMPTY_SLOT->EMERALD:1"));
        set("Villager-Trades.Farmer.Custom-Trades", List.of(
                customTrade("EMERALD:1", "DIAMOND:1", 100, 5, 0, "NOVICE", 0, 0),
                customTrade("EMERALD:2", "APPLE:1", 100, 5, 0, "APPRENTICE", 0, 0),
                customTrade("EMERALD:3", "COOKIE:1", 0, 5, 0, "NOVICE", 0, 0)));
        // f spawns at the default level and g at level 2. "EMERALD:3 > BREAD:6" is dropped because
        // the first entry only names a result, so any cost matches it. WHEAT:20 matches the second
        // entry in full. PUMPKIN matches neither entry, so it is kept.
        String out = run("spawn villager f farmer", "acquire f EMERALD:3 > BREAD:6 12", "acquire f WHEAT:20 > EMERALD 16",
                "acquire f PUMPKIN:6 > EMERALD 12", "recipes f",
                "spawn villager g farmer 2", "acquire g PUMPKIN:6 > EMERALD 12", "recipes g");
        assertTrue(out.contains("[f] did not acquire EMERALD x3 -> BREAD x6"));
        assertTrue(out.contains("[f] did not acquire WHEAT x20 -> EMERALD x1"));
        // The NOVICE diamond trade is added ahead of the acquired one. The COOKIE trade, with a 0%
        // chance, is never added.
        assertTrue(out.contains("[f] 2 trades\n  trade 0: EMERALD x1 -> DIAMOND x1 (uses 0/5)\n  trade 1: PUMPKIN x6 -> EMERALD x1"), out);
        // At level 2, g gets the APPRENTICE apple trade instead of the NOVICE diamond one.
        assertTrue(out.contains("[g] 2 trades\n  trade 0: EMERALD x2 -> APPLE x1 (uses 0/5)\n  trade 1: PUMPKIN x6 -> EMERALD x1"), out);
        assertEquals(2, recipe("f", 0).getVillagerExperience());

        // Shown disabled trades are not filtered when acquired (they are blocked at the click).
        set("Settings.Display-Disabled-Items", true);
        assertTrue(run("acquire f WHEAT:20 > EMERALD 16").contains("[f] acquired WHEAT x20"));
    }

    @Test
    void onlyDisplayCustomTradesCancelsTheVanillaTradeGloballyOrPerType() {
        set("Villager-Trades.Librarian.Only-Display-Custom-Trades", true);
        set("Villager-Trades.Librarian.Custom-Trades", List.of(customTrade("EMERALD:1", "BOOK:1", 100, 5, 0, "NOVICE", 0, 0)));
        set("Villager-Trades.Wandering-Trader.Custom-Trades", List.of(customTrade("EMERALD:1", "CACTUS:1", 100, 5, 0, "EXPERT", 0, 0)));
        // The per-type Only-Display-Custom-Trades flag cancels acquired vanilla trades for
        // librarians only, so the farmer still takes its pumpkin trade.
        String out = run("spawn villager l librarian", "acquire l PAPER:24 > EMERALD 16", "recipes l",
                "spawn villager f farmer", "acquire f PUMPKIN:6 > EMERALD 12");
        assertTrue(out.contains("[l] did not acquire PAPER x24"));
        assertTrue(out.contains("[l] 1 trades\n  trade 0: EMERALD x1 -> BOOK x1"));
        assertTrue(out.contains("[f] acquired PUMPKIN x6"));

        set("Settings.Only-Display-Custom-Trades", true);
        // Wandering traders take custom trades of any level.
        out = run("acquire f MELON > EMERALD 12", "spawn trader t", "acquire t EMERALD > SAND:8 8", "recipes t");
        // The global flag now cancels vanilla trades for farmers as well.
        assertTrue(out.contains("[f] did not acquire MELON"));
        // The trader's vanilla trade is cancelled, but its EXPERT custom trade is added.
        assertTrue(out.contains("[t] did not acquire EMERALD x1 -> SAND x8"));
        assertTrue(out.contains("[t] 1 trades\n  trade 0: EMERALD x1 -> CACTUS x1"));
    }
}
