/*
 * Drives the Farmer type menu through console commands for an operator player and checks what the
 * server prints, the saved configuration and the trades left on spawned merchants. Each test
 * starts with openFarmer and then clicks slots and puts items. rule wraps the New Trade Rule steps
 * and hands back only the output of its final button. saved reads a stored value by path and
 * recipes turns a merchant's trades into text, so the checks compare plain strings.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.dalriria.tradeManager.storage.Base64ItemStack;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.junit.jupiter.api.Test;

import standin.server.StandInItems;

/**
 * A type's overview, New Trade Rule, View Custom Trades, View Disabled Trades and Currency, for
 * Farmer.
 */
class TypeMenuTest extends ConsoleTest {

    private void openFarmer() {
        // After /trademanager this clicks slot 12 and then slot 1, and every test assumes it ends
        // in the Farmer menu.
        run("join admin op", "cmd admin trademanager", "click admin 12", "click admin 1");
    }

    /**
     * New Trade Rule with the items in slots 11, 13 and 15 (null leaves a slot empty), then the
     * button at slot 21 (Add) or 23 (Prevent).
     */
    private String rule(int button, String cost1, String cost2, String result) {
        run("click admin 13");
        for (String[] put : new String[][] {{"11", cost1}, {"13", cost2}, {"15", result}}) {
            if (put[1] != null) {
                run("put admin " + put[0] + " " + put[1]);
            }
        }
        // Only this click's output is returned, so callers see the Add or Prevent reply and not
        // the output of the puts.
        return run("click admin " + button);
    }

    private Object saved(String key) throws Exception {
        return SettingsMenuTest.saved(this, key);
    }

    private List<String> recipes(String id) {
        // Gives each recipe, in the merchant's order, as text such as WHEAT x20 -> EMERALD x1
        // (uses 0/12).
        return ((Merchant) server().getEntity(id)).getRecipes().stream().map(StandInItems::describe).toList();
    }

    @Test
    void overviewTogglesAreSavedAndEmptyListsSaySo() throws Exception {
        openFarmer();
        // Slots 15 and 16 flip the two overview toggles; afterwards the spawn toggle is saved as
        // false and the custom-only toggle as true.
        String printed = run("click admin 15", "click admin 16", "show admin");
        assertTrue(printed.contains("- Currently: DISABLED\n"));
        assertTrue(printed.contains("- Currently: ENABLED\n"));
        assertEquals(false, saved("Villager-Spawns.Farmer.Enabled"));
        assertEquals(true, saved("Villager-Trades.Farmer.Only-Display-Custom-Trades"));
        assertTrue(run("click admin 10").contains("[admin action bar] You don't have any Farmer Custom Trades to view."));
        assertTrue(run("click admin 11").contains("[admin action bar] You don't have any Farmer Disabled Trades to view."));
        assertTrue(run("click admin 18").contains("[admin opens]      ✦ Villager Trades ✦"));
    }

    @Test
    void addTradeSavesACustomTradeWithTheDefaultsOnceAndGivesTheItemsBack() throws Exception {
        openFarmer();
        assertTrue(rule(21, "EMERALD:2", "WHEAT:3", "BREAD:6").contains("Successfully added custom trade for Farmer."));
        // An added trade is saved as its three items followed by the defaults
        // 100->12->0->NOVICE->1->0->0.
        assertEquals(List.of("EMERALD:2->WHEAT:3->BREAD:6->100->12->0->NOVICE->1->0->0"), saved("Villager-Trades.Farmer.Custom-Trades"));
        assertTrue(rule(21, "EMERALD:2", "WHEAT:3", "BREAD:6").contains("Trade already exists for Farmer."));
        // A refused rule is followed by a click on 18 before the next rule, while a successful one
        // is not.
        run("click admin 18");
        assertTrue(rule(21, null, null, "BREAD").contains("Invalid trade, you need at least one item in the first slot"));
        run("click admin 18");
        assertTrue(rule(21, "EMERALD", null, null).contains("Invalid trade, you need at least one item in the first slot"));
        String printed = run("close admin", "show admin");
        // Every item that was put comes back to the player, whether its rule was added or refused:
        // EMERALD 2+2+1 = 5, WHEAT 3+3 = 6, BREAD 6+6+1 = 13.
        assertTrue(printed.contains("[admin inventory] EMERALD x5; WHEAT x6; BREAD x13;"));
        assertEquals(1, ((List<?>) saved("Villager-Trades.Farmer.Custom-Trades")).size());
    }

    @Test
    void preventTradeSavesADisabledTradeAndRemovesItFromMerchantsOfThatType() throws Exception {
        run("spawn villager v1 farmer 2", "acquire v1 EMERALD > APPLE:4", "acquire v1 WHEAT:20 > EMERALD", "acquire v1 EMERALD:2 > APPLE:4",
                "spawn villager v2 fisherman 2", "acquire v2 EMERALD > APPLE:4", "spawn villager v3 farmer 2 nether", "acquire v3 EMERALD > APPLE:4");
        TradeManager_2.Settings.put("Settings.Disabled-Worlds", List.of("nether"));
        openFarmer();
        assertTrue(rule(23, null, null, null).contains("Invalid trade, you need at least one item in the final result slot."));
        run("click admin 18");
        assertTrue(rule(23, null, null, "APPLE:4").contains("Successfully added trade restriction for Farmer."));
        // A disabled trade keeps empty cost slots as EMPTY_SLOT and carries no defaults.
        assertEquals(List.of("EMPTY_SLOT->EMPTY_SLOT->APPLE:4"), saved("Villager-Trades.Farmer.Disabled-Trades"));
        // Matching goes by the result, so both of v1's APPLE x4 trades go, whatever their cost.
        assertEquals(List.of("WHEAT x20 -> EMERALD x1 (uses 0/12)"), recipes("v1"));
        // The fisherman v2 keeps its trade because the rule is for Farmer, and v3 keeps its trade
        // because nether was made a disabled world.
        assertEquals(1, recipes("v2").size());
        assertEquals(1, recipes("v3").size());
        assertTrue(rule(23, null, null, "APPLE:4").contains("Trade is already disabled for Farmer."));

        // With Display Disabled Items on, merchants keep the trade.
        run("close admin", "cmd admin trademanager", "click admin 14", "click admin 13", "cmd admin trademanager", "click admin 12", "click admin 1");
        rule(23, "WHEAT:20", null, "EMERALD");
        assertEquals(1, recipes("v1").size());
    }

    @Test
    void viewCustomTradesPagesEditsAndRemovesFromConfigAndMerchants() throws Exception {
        run("spawn villager v1 farmer 2", "acquire v1 EMERALD:2 > BREAD:6", "acquire v1 EMERALD:3 > APPLE:2");
        openFarmer();
        rule(21, "EMERALD:2", null, "BREAD:6");
        rule(21, "EMERALD:3", null, "APPLE:2");
        rule(21, "WHEAT:10", null, "EMERALD");
        // A page holds two trades: the first at slots 11, 13 and 15, the second with its result at
        // 33, its chance at 27 and its delete button at 35.
        String printed = run("click admin 10", "show admin");
        assertTrue(printed.contains("  slot 11: EMERALD x2\n"));
        assertTrue(printed.contains("  slot 13: EMPTY SLOT\n"));
        assertTrue(printed.contains("  slot 33: APPLE x2\n"));
        assertTrue(run("click admin 27 right").contains("Trade chance successfully updated."));
        // Slot 50 pages forward to the third trade, which sits alone, so the second row reads N/A;
        // slot 48 pages back.
        printed = run("click admin 50", "show admin");
        assertTrue(printed.contains("  slot 11: WHEAT x10\n"));
        assertTrue(printed.contains("  slot 27: Trade Chance: N/A\n"));
        printed = run("click admin 48", "show admin");
        assertTrue(printed.contains("  slot 27: Trade Chance: 99%\n"));
        // The delete reply is read only after two server ticks have run.
        assertTrue(run("click admin 35", "tick 2").contains("Deleted trade successfully."));
        // The EMERALD:3 entry whose chance was changed is gone, and the bare EMERALD result is
        // stored as EMERALD:1.
        assertEquals(List.of("EMERALD:2->EMPTY_SLOT->BREAD:6->100->12->0->NOVICE->1->0->0", "WHEAT:10->EMPTY_SLOT->EMERALD:1->100->12->0->NOVICE->1->0->0"),
                saved("Villager-Trades.Farmer.Custom-Trades"));
        assertEquals(List.of("EMERALD x2 -> BREAD x6 (uses 0/12)"), recipes("v1"));
    }

    @Test
    void viewDisabledTradesPagesAndRemoves() throws Exception {
        openFarmer();
        rule(23, "BOOK", null, "ENCHANTED_BOOK+mending:1");
        rule(23, "EMERALD", null, "APPLE:4");
        rule(23, "WHEAT:3", null, "GOLDEN_CARROT:2 name=Gold");
        String printed = run("click admin 11", "show admin");
        assertTrue(printed.contains("  slot 15: ENCHANTED_BOOK x1 +mending:1\n"));
        assertTrue(printed.contains("  slot 33: APPLE x4\n"));
        printed = run("click admin 50", "show admin");
        assertTrue(printed.contains("  slot 15: Gold\n"));
        assertTrue(run("click admin 35").contains("There is no disabled trade to delete in this slot."));
        assertTrue(run("click admin 48", "click admin 35").contains("Deleted trade successfully."));
        List<?> disabled = (List<?>) saved("Villager-Trades.Farmer.Disabled-Trades");
        // The enchanted book result is stored as MENDING{1}, and the named GOLDEN_CARROT result is
        // checked only by its prefix.
        assertEquals(List.of("BOOK:1->EMPTY_SLOT->MENDING{1}"), disabled.subList(0, 1));
        assertTrue(disabled.get(1).toString().startsWith("WHEAT:3->EMPTY_SLOT->"));
    }

    @Test
    void currencyButtonsSaveTheItemsInTheirSlots() throws Exception {
        openFarmer();
        run("click admin 26");
        assertTrue(run("click admin 2").contains("No valid item found in the Preferred Currency slot."));
        assertTrue(run("put admin 11 DIAMOND:3", "click admin 2").contains("[admin action bar] Preferred currency has been set."));
        assertTrue(run("put admin 15 GOLD_INGOT:2 name=Coin", "click admin 6").contains("[admin action bar] Offered currency has been set."));
        // Preferred currency is saved as MATERIAL:amount text and offered currency as Base64, so
        // the offered item keeps its name and decodes to an equal stack.
        assertEquals("DIAMOND:3", saved("Villager-Trades.Farmer.Preferred-Currency"));
        ItemStack offered = Base64ItemStack.decode(saved("Villager-Trades.Farmer.Offered-Currency").toString());
        assertEquals(StandInItems.withName(StandInItems.parseItem("GOLD_INGOT:2"), "Coin"), offered);
        assertTrue(run("click admin 18", "show admin").contains("[admin inventory] DIAMOND x3; GOLD_INGOT x2 \"Coin\";"));
    }
}
