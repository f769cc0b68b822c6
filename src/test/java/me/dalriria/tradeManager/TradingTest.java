/*
 * Tests right-clicking a merchant, taking a trade's result and the money trade menu. Opening a
 * merchant rewrites its recipes from config: currency swaps, stock overrides, default stock and
 * cooldown, custom trades, and disabled or custom-only filtering. Taking a result through "take"
 * or "click" first goes through the listener's checks: trading hours, per-trade cooldowns kept in
 * the entity's persistent data, per-player limits kept in SavePlayerData.playerTrades, money-only
 * trades and disabled messages. Wallet is registered as the Vault Economy to test buying through
 * the money menu once premiumEnabled is set.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.dalriria.tradeManager.data.VillagerTradeUtils;
import me.dalriria.tradeManager.listener.TradeListener;
import me.dalriria.tradeManager.storage.Functions;
import me.dalriria.tradeManager.storage.SavePlayerData;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.Test;

/**
 * Right-clicking a merchant, taking a trade's result, the money trade menu.
 */
class TradingTest extends MerchantConsoleTest {
    /**
     * A NOVICE custom trade of one emerald for an apple with 5 uses. Once added to a villager it
     * becomes trade 0, ahead of the acquired trades.
     */
    private static final String APPLE = customTrade("EMERALD:1", "APPLE:1", 100, 5, 0, "NOVICE", 0, 0);

    @Test
    void rightClickRewritesTradesAndTradingHoursKeepTheWindowShut() {
        set("Villager-Trades.Farmer.Preferred-Currency", "DIAMOND:1");
        set("Villager-Trades.Farmer.Offered-Currency", "GOLD_INGOT:1");
        set("Villager-Trades.Farmer.Custom-Trades", List.of(APPLE));
        set("Villager-Trade-Stock.Farmer.Overrides", List.of("EMPTY_SLOT->EMPTY_SLOT->CACTUS:1", "DIAMOND:6->EMPTY_SLOT->PUMPKIN:1->3->0"));
        set("Vanilla-Trades.Default-Max-Stock", 7);
        set("Villager-Trade-Stock.Librarian.Remove-Vanilla-Enchantments", true);
        // For the farmer, emerald costs become DIAMOND (Preferred-Currency) and emerald results
        // become GOLD_INGOT (Offered-Currency). The override "DIAMOND:6->...->PUMPKIN:1->3->0"
        // matches the swapped pumpkin trade and gives it max 3, while the rest take
        // Default-Max-Stock 7. For the librarian, Remove-Vanilla-Enchantments leaves only the
        // paper trade.
        String out = run("join alex", "spawn villager f farmer", "acquire f WHEAT:20 > EMERALD 16", "acquire f EMERALD:6 > PUMPKIN 12",
                "acquire f EMERALD > BREAD:6 12", "interact alex f", "show alex", "close alex",
                "spawn villager l librarian", "acquire l PAPER:24 > EMERALD 16", "acquire l EMERALD:5 BOOK > ENCHANTED_BOOK+mending:1 12",
                "acquire l EMERALD:9 > IRON_SWORD+sharpness:2 3", "interact alex l", "show alex", "close alex");
        assertTrue(out.contains("""
                  trade 0: EMERALD x1 -> APPLE x1 (uses 0/5)
                  trade 1: WHEAT x20 -> GOLD_INGOT x1 (uses 0/7)
                  trade 2: DIAMOND x6 -> PUMPKIN x1 (uses 0/3)
                  trade 3: DIAMOND x1 -> BREAD x6 (uses 0/7)
                """), out);
        assertTrue(out.contains("[alex sees] l, trade 0 selected\n  trade 0: PAPER x24 -> EMERALD x1 (uses 0/7)\n[alex inventory]"), out);

        set("Villager-Trades.Farmer.Disabled-Trades", List.of("EMPTY_SLOT->EMPTY_SLOT->BREAD:6"));
        // With the bread trade disabled, the four trades drop to three.
        assertTrue(run("interact alex f", "close alex", "recipes f").contains("[f] 3 trades"));
        set("Villager-Trades.Farmer.Only-Display-Custom-Trades", true);
        assertTrue(run("interact alex f", "close alex", "recipes f").contains("[f] 1 trades\n  trade 0: EMERALD x1 -> APPLE x1"));

        set("Settings.Restricted-Trading-Hours.Enabled", true);
        set("Settings.Restricted-Trading-Hours.Prevent-Trade-Window", true);
        // Outside the allowed hours, Prevent-Trade-Window makes the villager refuse and cancels
        // the interaction instead of opening the trade window.
        out = run("time 13000", "interact alex f");
        assertTrue(out.contains("[f] shakes its head\n[alex sound] ENTITY_VILLAGER_NO\n[alex] the interaction with f was cancelled"), out);
    }

    @Test
    void currencySwapFollowsTheStoredCurrencyUntilACareerChange() {
        set("Villager-Trades.Farmer.Custom-Trades", List.of(APPLE));
        set("Villager-Trades.Farmer.Preferred-Currency", "DIAMOND:1");
        // The custom apple trade takes index 0, so the acquired bread trade is index 1.
        run("join alex", "spawn villager f farmer", "acquire f EMERALD:4 > BREAD:6 12");
        // Demand and special price are set so the test can check that the currency swap keeps
        // them.
        recipe("f", 1).setDemand(5);
        recipe("f", 1).setSpecialPrice(-2);
        run("interact alex f", "close alex");
        // The emerald cost becomes DIAMOND with its amount of 4 kept.
        assertEquals(new ItemStack(Material.DIAMOND, 4), recipe("f", 1).getIngredients().get(0));
        assertEquals(5, recipe("f", 1).getDemand());
        assertEquals(-2, recipe("f", 1).getSpecialPrice());

        set("Villager-Trades.Farmer.Preferred-Currency", "IRON_INGOT:1");
        // The diamond cost is swapped again, to iron, which shows that the swap follows the
        // currency stored on the villager rather than only emeralds.
        String out = run("interact alex f", "show alex", "close alex");
        assertTrue(out.contains("trade 0: EMERALD x1 -> APPLE x1 (uses 0/5)\n  trade 1: IRON_INGOT x4 -> BREAD x6"), out);
        // Emerald trades gained later, as on a level-up, are swapped too.
        out = run("acquire f EMERALD:2 > COOKIE:3 12", "interact alex f", "close alex", "recipes f");
        assertTrue(out.contains("IRON_INGOT x2 -> COOKIE x3"), out);

        // With the key removed, the iron cost stays, and the villager still stores IRON_INGOT:1
        // until its career changes.
        TradeManager_2.Settings.remove("Villager-Trades.Farmer.Preferred-Currency");
        run("interact alex f", "close alex");
        assertEquals(Material.IRON_INGOT, recipe("f", 1).getIngredients().get(0).getType());
        PersistentDataContainer data = server().getEntity("f").getPersistentDataContainer();
        NamespacedKey preferred = new NamespacedKey(TradeManager_2.getPlugin(), "preferredCurrency");
        assertEquals("IRON_INGOT:1", data.get(preferred, PersistentDataType.STRING));
        run("career f cleric");
        assertFalse(data.has(preferred, PersistentDataType.STRING));
    }

    @Test
    void takingTheResultIsCheckedThenTradedAndCounted() throws Exception {
        // A money vault item worth 50 as a cost makes the diamond trade one that only the money
        // menu can sell.
        ItemStack money = VillagerTradeUtils.createMoneyVault(50);
        set("Villager-Trades.Farmer.Custom-Trades", List.of(customTrade("EMERALD:1", "APPLE:1", 100, 5, 30, "NOVICE", 0, 0),
                customTrade("EMERALD:1", "COOKIE:1", 100, 5, 0, "NOVICE", 2, 0),
                Functions.getCustomTradeString(money, null, new ItemStack(Material.DIAMOND), 100, 5, 0, "NOVICE", 2, 0, 0)));
        set("Villager-Trades.Farmer.Disabled-Messages", List.of("Not today."));
        set("Settings.Display-Disabled-Items", true);
        set("Settings.Restricted-Trading-Hours.Enabled", true);
        set("Settings.Restricted-Trading-Hours.Random-Messages", List.of("Closed."));
        // Trades are apple (0), cookie (1), money (2) and bread (3). At 12001 the hours message
        // shows. At 12000 the apple is traded once, and the next take hits its 30-second cooldown.
        // The cookie is traded twice and then stopped by its limit of 2. Three emeralds are spent,
        // leaving 10 - 3 = 7.
        String out = run("join alex", "give alex EMERALD:10", "spawn villager f farmer", "acquire f EMERALD > BREAD:6 12",
                "interact alex f", "time 12001", "take alex", "time 12000", "take alex", "take alex",
                "select alex 1", "take alex", "take alex", "take alex");
        // alex holds the vault item, so the block that follows comes from the money-only rule and
        // not from a missing cost.
        server().getPlayer("alex").getInventory().addItem(money);
        out += run("select alex 2", "take alex");
        set("Villager-Trades.Farmer.Disabled-Trades", List.of("EMPTY_SLOT->EMPTY_SLOT->BREAD:6"));
        out += run("select alex 3", "take alex", "show alex");
        List<String> expected = List.of("[alex action bar] Closed.", "[alex] traded for APPLE x1 (uses 1/5)",
                "[alex action bar] This trade is on cooldown for another ", "[alex] traded for COOKIE x1 (uses 1/5)",
                "[alex] traded for COOKIE x1 (uses 2/5)", "[alex action bar] You have used this trade 2 of 2 times.",
                "[alex action bar] This trade can only be bought through its money menu.", "[alex action bar] Not today.",
                "cost slots: EMERALD x7\n[alex inventory] APPLE x1; COOKIE x2;");
        // Each search starts where the last match was found, so the expected lines must appear in
        // this order.
        int at = 0;
        for (String line : expected) {
            at = out.indexOf(line, at);
            assertTrue(at >= 0, line + " in\n" + out);
        }
        // The cooldown key is suffixed with the trade index and holds a long.
        assertTrue(server().getEntity("f").getPersistentDataContainer().has(
                new NamespacedKey(TradeManager_2.getPlugin(), TradeListener.TRADE_COOLDOWN_KEY + 0), PersistentDataType.LONG));
        // Only the cookie trade has a per-player limit, so only it is recorded, with its count of
        // 2.
        assertEquals(List.of("EMERALD:1->EMPTY_SLOT->COOKIE:1->2"), SavePlayerData.playerTrades.get(server().getPlayer("alex").getUniqueId()));
    }

    @Test
    void cooldownsAndLimitsCount() {
        set("Villager-Trades.Farmer.Custom-Trades", List.of(customTrade("EMERALD:1", "APPLE:1", 100, 2, 30, "NOVICE", 0, 0),
                customTrade("EMERALD:1", "COOKIE:1", 100, 5, 0, "NOVICE", 3, 0)));
        set("Villager-Trade-Stock.Farmer.Overrides", List.of("EMPTY_SLOT->EMPTY_SLOT->CACTUS:1", "WHEAT:20->EMPTY_SLOT->EMERALD:1->16->60",
                "EMPTY_SLOT->EMPTY_SLOT->BREAD:6->12->90"));
        set("Vanilla-Trades.Default-Cooldown", 45);
        // This must equal the UUID alex gets on joining, so that the preloaded count of 2 applies
        // to him.
        UUID alex = UUID.nameUUIDFromBytes("OfflinePlayer:alex".getBytes());
        SavePlayerData.playerTrades.put(alex, new ArrayList<>(List.of("EMERALD:1->EMPTY_SLOT->COOKIE:1->2")));
        // Trades are apple (0), cookie (1), wheat (2), bread (3) and pumpkin (4). The first take
        // trades the apple (1 of 2 uses) and starts its 30-second cooldown.
        run("join alex", "give alex EMERALD:10", "give alex WHEAT:40", "spawn villager f farmer", "acquire f WHEAT:20 > EMERALD 16",
                "acquire f EMERALD > BREAD:6 12", "acquire f EMERALD > PUMPKIN 12", "interact alex f", "take alex");
        // An expired cooldown lets the trade through.
        server().getEntity("f").getPersistentDataContainer().set(new NamespacedKey(TradeManager_2.getPlugin(),
                TradeListener.TRADE_COOLDOWN_KEY + 0), PersistentDataType.LONG, System.currentTimeMillis() - 1);
        // With the stored expiry moved into the past, the second apple trade is allowed and uses
        // up its stock of 2.
        String out = run("take alex");
        assertTrue(out.contains("traded for APPLE x1 (uses 2/2)"), out);

        // With 2 uses preloaded, one cookie trade reaches the limit of 3 and the next is refused.
        out = run("select alex 1", "take alex", "take alex");
        assertTrue(out.contains("traded for COOKIE x1 (uses 1/5)") && out.contains("You have used this trade 3 of 3 times."), out);
        // The wheat override sets a 60-second cooldown and the bread override 90. Pumpkin has no
        // override and falls back to Default-Cooldown 45. Either whole second is accepted because
        // the time that has passed may already be counted.
        assertTrue(run("select alex 2", "take alex", "take alex").matches("(?s).*cooldown for another (59|60) seconds.*"));
        assertTrue(run("select alex 3", "take alex", "take alex").matches("(?s).*cooldown for another (89|90) seconds.*"));
        assertTrue(run("select alex 4", "take alex", "take alex").matches("(?s).*cooldown for another (44|45) seconds.*"));
        // Trades without a per-player limit record nothing.
        assertEquals(List.of("EMERALD:1->EMPTY_SLOT->COOKIE:1->3"), SavePlayerData.playerTrades.get(alex));
    }

    @Test
    void aShiftClickCountsEveryTradeItMakes() {
        set("Villager-Trades.Farmer.Custom-Trades", List.of(customTrade("EMERALD:1", "COOKIE:1", 100, 5, 0, "NOVICE", 4, 0)));
        // The first shift click turns alex's three emeralds into three cookie trades in one go.
        String out = run("join alex", "give alex EMERALD:3", "spawn villager f farmer", "acquire f WHEAT:20 > EMERALD 16",
                "interact alex f", "click alex 2 shift_left", "give alex EMERALD:3", "select alex 0", "click alex 2 shift_left");
        assertTrue(out.contains("(uses 3/5)") && out.contains("You have used this trade 3 of 4 times."), out);
        assertEquals(List.of("EMERALD:1->EMPTY_SLOT->COOKIE:1->3"), SavePlayerData.playerTrades.get(server().getPlayer("alex").getUniqueId()));
    }

    @Test
    void tradingHoursIncludeBothEndsAndSpareUnemployedVillagers() {
        set("Settings.Restricted-Trading-Hours.Enabled", true);
        set("Settings.Restricted-Trading-Hours.Time", "1000-13000");
        set("Settings.Restricted-Trading-Hours.Random-Messages", List.of());
        run("join alex", "give alex WHEAT:64", "spawn villager f farmer", "acquire f WHEAT:20 > EMERALD 16", "spawn villager n none");
        // Both 1000 and 13000 lie inside "1000-13000", so only 999 and 13001 are refused. That
        // gives two messages and 2 uses.
        String out = run("interact alex f", "time 999", "take alex", "time 1000", "take alex", "time 13000", "take alex", "time 13001", "take alex");
        assertEquals(2, out.split("You cannot trade at this time of day.", -1).length - 1, out);
        assertTrue(out.contains("uses 2/16"), out);

        set("Settings.Restricted-Trading-Hours.Prevent-Trade-Window", true);
        // At 1000 the window opens. At 13001 the interaction with the unemployed villager n is not
        // cancelled.
        out = run("close alex", "time 1000", "interact alex f", "close alex", "time 13001", "interact alex n");
        assertTrue(out.contains("[alex opens] f"), out);
        assertFalse(out.contains("the interaction with n was cancelled"));
    }

    @Test
    void moneyMenuOpensAndItsBuyButtonIsPremium() throws Exception {
        set("Villager-Trades.Farmer.Custom-Trades", List.of(Functions.getCustomTradeString(VillagerTradeUtils.createMoneyVault(50), null,
                new ItemStack(Material.DIAMOND), 100, 2, 0, "NOVICE", 2, 0, 0)));
        // The money menu is checked one tick after selecting the trade.
        String out = run("join alex", "spawn villager f farmer", "acquire f WHEAT:20 > EMERALD 16", "interact alex f", "select alex 0",
                "tick 1", "show alex", "click alex 15");
        assertTrue(out.contains("[alex opens] ◆ Money Trade ◆"), out);
        assertTrue(out.contains("slot 11: DIAMOND x1") && out.contains("slot 13: Money\n    $50"), out);
        // Without premium, the buy button only shows this message and gives nothing.
        assertTrue(out.contains("This is a premium only feature that requires you have the vault plugin installed"), out);
        assertNull(server().getPlayer("alex").getInventory().getItem(0));

        VillagerTradeUtils.premiumEnabled = true;
        Wallet wallet = new Wallet(60);
        server().getServicesManager().register(Economy.class, wallet, TradeManager_2.getPlugin(), ServicePriority.Normal);
        // A balance of 60 covers one purchase at 50, leaving 10, so the second click cannot be
        // afforded.
        out = run("click alex 15", "click alex 15");
        assertTrue(out.contains("[alex action bar] Bought the trade for 50.") && out.contains("[alex action bar] You cannot afford this trade."), out);
        assertEquals(10, wallet.balance);
        assertEquals(new ItemStack(Material.DIAMOND), server().getPlayer("alex").getInventory().getItem(0));
        assertEquals(1, recipe("f", 0).getUses());

        // Uses of 2 out of a max of 2 mean the trade is out of stock, so the buy button refuses
        // and selecting the trade again no longer opens the money menu.
        recipe("f", 0).setUses(2);
        assertTrue(run("click alex 15").contains("[alex action bar] This trade is out of stock."));
        out = run("close alex", "interact alex f", "select alex 0", "tick 1");
        assertTrue(out.contains("This trade is out of stock.") && !out.contains("opens] ◆ Money Trade"), out);
    }

    /**
     * One balance serves every player: has() compares against it, and withdrawPlayer() subtracts
     * and reports SUCCESS with the new balance.
     */
    private static final class Wallet implements Economy {
        private double balance;

        Wallet(double balance) {
            this.balance = balance;
        }

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return balance >= amount;
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            balance -= amount;
            return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
        }
    }
}
