/*
 * Tests the rules behind the custom-trade editor and the trade string helpers in Functions, some
 * through the menu and some by direct calls. openCustomTrades() puts trades straight into the
 * in-memory Settings under the Farmer key and then clicks through to the editor. After that,
 * stored() reads the list back from config.yml on disk. Trade strings are "->"-joined parts: cost,
 * second cost, result, then weight, max stock, cooldown, level, experience, per-player limit and
 * restock timer. Disabled-trade strings keep only the three item parts.
 */
package me.dalriria.tradeManager;

import static me.dalriria.tradeManager.storage.Functions.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.Test;

import standin.server.StandInItems;

/**
 * The rules the prompts and trade-rule menus rest on: the click steps and bounds of each custom-trade field,
 * paging, the trade string formats the menus write and read, and which merchant trades a disabled
 * trade matches.
 */
class TradeRuleFormatTest extends ConsoleTest {
    /**
     * Every edit in these tests lands under this key, which shows that the menu reached through
     * openCustomTrades edits the farmer's custom trades.
     */
    private static final String CUSTOM = "Villager-Trades.Farmer.Custom-Trades";

    private static ItemStack item(String text) {
        return StandInItems.parseItem(text);
    }

    /**
     * A named, enchanted sword, so it cannot be written as a plain MATERIAL:amount part.
     */
    private ItemStack blade() {
        return StandInItems.withName(item("DIAMOND_SWORD+sharpness:3"), "&6Blade");
    }

    private String openCustomTrades(String... trades) {
        run("join admin op");
        TradeManager_2.Settings.put(CUSTOM, List.of(trades));
        // From the main menu, this path goes through Villager Trades (slot 12), the first head
        // (slot 1) and slot 10. It returns the transcript.
        return run("cmd admin trademanager", "click admin 12", "click admin 1", "click admin 10");
    }

    private List<?> stored() throws Exception {
        return (List<?>) SettingsMenuTest.saved(this, CUSTOM);
    }

    /**
     * Drops the three item parts and keeps the seven settings fields. For example,
     * "EMERALD:1->EMPTY_SLOT->BREAD:1->9->9->100->APPRENTICE->8->8->15" gives
     * "9->9->100->APPRENTICE->8->8->15".
     */
    private static String fields(Object trade) {
        String[] parts = trade.toString().split("->");
        return String.join("->", Arrays.copyOfRange(parts, 3, parts.length));
    }

    @Test
    void eachFieldStepsByItsClicksAndStaysWithinItsBounds() throws Exception {
        // The left trade starts near every upper bound (its result needs the Base64 form), the right one near every lower bound.
        openCustomTrades(getCustomTradeString(item("EMERALD"), null, blade(), 92, 92, 604700, "EXPERT", 22, 92, 10065),
                "EMERALD:1->EMPTY_SLOT->BREAD:1->9->9->100->APPRENTICE->8->8->15");
        // weight, max stock, cooldown, level, experience, per-player limit, restock timer
        int[] leftSlots = {9, 0, 1, 10, 7, 16, 8};
        // Index i in both arrays edits the same field: the left array in the upper trade, this one
        // in the lower.
        int[] rightSlots = {27, 36, 37, 28, 43, 34, 44};
        for (int i = 0; i < leftSlots.length; i++) {
            // Two shift clicks carry each field to its bound, and one plain click steps it back by
            // one unit. So the upper trade ends one below each maximum, with weight 92 reaching
            // 100 and a right click giving 99. The lower trade ends one above each minimum, with
            // weight 9 reaching 1 and a left click giving 2, and cooldown 100 reaching 0 and
            // ending at 1.
            run("click admin " + leftSlots[i] + " shift_left", "click admin " + leftSlots[i] + " shift_left", "click admin " + leftSlots[i] + " right");
            run("click admin " + rightSlots[i] + " shift_right", "click admin " + rightSlots[i] + " shift_right", "click admin " + rightSlots[i] + " left");
        }
        List<?> trades = stored();
        assertEquals("99->99->604799->EXPERT->29->99->10079", fields(trades.get(0)));
        assertEquals("2->2->1->APPRENTICE->1->1->1", fields(trades.get(1)));
        // Field clicks leave the item parts unchanged.
        assertTrue(trades.get(0).toString().startsWith("EMERALD:1->EMPTY_SLOT->"));
        String printed = run("show admin");
        for (String label : List.of("slot 9: Trade Chance: 99%", "slot 10: Level: EXPERT", "slot 15: Blade", "slot 36: Max Stock: 2", "slot 44: Restock Timer: 1")) {
            assertTrue(printed.contains(label), label);
        }
    }

    @Test
    void pagesShowTwoTradesAndButtonsActOnTheTradesOfTheShownPage() throws Exception {
        // Three trades make two pages, and page two holds only the third trade.
        openCustomTrades("EMERALD:1->EMPTY_SLOT->BREAD:1->50->12->0->NOVICE->1->0->0", "EMERALD:2->EMPTY_SLOT->BREAD:2->50->12->0->NOVICE->1->0->0",
                "EMERALD:3->EMPTY_SLOT->BREAD:3->50->12->0->NOVICE->1->0->0");
        // Slot 9 raises the weight of the only trade on page two from 50 to 51. The stored list
        // checked below shows that no other trade changed.
        String printed = run("click admin 50", "click admin 50", "click admin 9", "click admin 27", "click admin 35", "show admin");
        assertTrue(printed.contains("Invalid trade index."));
        assertTrue(printed.contains("There is no custom trade to delete in this slot."));
        assertTrue(printed.contains("  slot 11: EMERALD x3\n"));
        assertTrue(printed.contains("  slot 9: Trade Chance: 51%\n"));
        assertEquals(List.of("50", "50", "51"), stored().stream().map(trade -> trade.toString().split("->")[3]).toList());
        // Slot 48 pages back, and after two clicks page one is shown again, with the first trade
        // at slot 9 and the second trade's cost at slot 29.
        printed = run("click admin 48", "click admin 48", "show admin");
        assertTrue(printed.contains("  slot 29: EMERALD x2\n"));
        assertTrue(printed.contains("  slot 9: Trade Chance: 50%\n"));
    }

    @Test
    void customTradeStringsReadBackWhatTheMenusWrite() throws Exception {
        ItemStack book = item("ENCHANTED_BOOK+mending:1");
        // A null level is written as NOVICE. The enchanted book is written by its enchantment
        // rather than by material.
        String trade = getCustomTradeString(item("EMERALD:5"), book, blade(), 100, 12, 0, null, 1, 0, 0);
        String[] parts = trade.split("->");
        assertEquals("EMERALD:5", parts[0]);
        assertEquals("MENDING{1}", parts[1]);
        assertEquals("NOVICE", parts[6]);
        assertArrayEquals(new ItemStack[] {item("EMERALD:5"), book, blade()}, deserializeCustomTrade(trade));

        // A null second cost is written as EMPTY_SLOT and read back as a BARRIER item. Serializing
        // that item gives EMPTY_SLOT again.
        ItemStack[] noSecondCost = deserializeCustomTrade(getCustomTradeString(item("EMERALD"), null, item("BREAD"), 1, 1, 1, "MASTER", 1, 1, 1));
        assertEquals(Material.BARRIER, noSecondCost[1].getType());
        assertEquals("EMPTY_SLOT", serializeOrUseMaterialNameWithAmount(noSecondCost[1]));

        // Older, shorter strings are padded; the getters give their defaults for missing fields.
        String old = "EMERALD:1->EMPTY_SLOT->BREAD:2->40->6";
        assertEquals(item("BREAD:2"), deserializeCustomTrade(old)[2]);
        // Missing fields take their defaults: cooldown 0, level NOVICE, experience 1, per-player
        // limit 0 and restock timer 0.
        assertEquals(List.of(40, 6, 0, "NOVICE", 1, 0, 0), List.of(getTradeWeight(old), getMaxTradeUses(old), getCustomTradeCooldown(old),
                getCustomTradeLevel(old), getCustomTradeExp(old), getPerPlayerLimit(old), getCustomTradeRestockCooldown(old)));
        // The weight getter gives -1 when the field is missing, and the max-uses getter gives -1
        // when it is not a number.
        assertEquals(-1, getTradeWeight("EMERALD:1->EMPTY_SLOT->BREAD:2"));
        assertEquals(-1, getMaxTradeUses("EMERALD:1->EMPTY_SLOT->BREAD:2->x->y"));
        // A 5-part string is padded, and a 10-part string is complete. A 4-part string or an
        // 11-part string reads as null.
        assertNull(deserializeCustomTrade("EMERALD:1->EMPTY_SLOT->BREAD:2->40"));
        assertNull(deserializeCustomTrade(old + "->0->NOVICE->1->0->0->extra"));
        // A non-number in a field that is present throws instead of returning null.
        assertThrows(NumberFormatException.class, () -> deserializeCustomTrade("EMERALD:1->EMPTY_SLOT->BREAD:2->1->1->0->NOVICE->x->0->0"));
    }

    @Test
    void disabledTradeStringsAndWhichMerchantTradesTheyMatch() throws Exception {
        // Null costs are written as EMPTY_SLOT, so the entry matches on the result alone.
        String disabled = getDisabledTradeString(null, null, item("APPLE:4"));
        assertEquals("EMPTY_SLOT->EMPTY_SLOT->APPLE:4", disabled);
        assertTrue(findNoCostDisabledTrade(List.of(disabled), item("APPLE:4")));
        // A two-part string is not a valid disabled trade.
        assertNull(deserializeDisabledTrade("EMERALD:1->APPLE:4"));

        MerchantRecipe recipe = StandInItems.parseRecipe("EMERALD:2 WHEAT > APPLE:4");
        // Null costs in the disabled entry match any cost. Amounts are not compared here, so APPLE
        // matches the recipe's APPLE x4.
        assertTrue(isTradeDisabled(recipe, new ItemStack[] {null, null, item("APPLE")}));
        // A two-item array still matches, with APPLE taken as the result, so the recipe's WHEAT is
        // not checked.
        assertTrue(isTradeDisabled(recipe, new ItemStack[] {item("EMERALD"), item("APPLE")}));
        assertTrue(isTradeDisabled(recipe, new ItemStack[] {item("EMERALD"), item("WHEAT"), item("APPLE")}));
        // A different second cost, first cost or result each stops the match.
        assertFalse(isTradeDisabled(recipe, new ItemStack[] {item("EMERALD"), item("BREAD"), item("APPLE")}));
        assertFalse(isTradeDisabled(recipe, new ItemStack[] {item("DIAMOND"), null, item("APPLE")}));
        assertFalse(isTradeDisabled(recipe, new ItemStack[] {null, null, item("BREAD")}));
    }

    @Test
    void intervalsReadSecondsMinutesAndHours() {
        // 30 seconds × 20 ticks = 600. 2 hours × 3600 × 20 = 144000.
        assertEquals(600, convertToTicks("30s"));
        assertEquals(144000, convertToTicks("2h"));
        assertThrows(IllegalArgumentException.class, () -> convertToTicks("xm"));
        // A single number with no dash is not a range.
        assertFalse(parseTickRange("100"));
    }
}
