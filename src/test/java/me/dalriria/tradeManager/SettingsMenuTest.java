/*
 * Drives a scripted server through the /trademanager menus and checks what each step leaves
 * behind. Each test feeds text commands such as join, cmd, click and chat to run(), then checks
 * the printed transcript, the open inventory, the scheduler's pending task count and the saved
 * config.yml. Clicks go to whatever menu admin has open, so openSettings() must come first
 * wherever Settings slots are clicked. While a prompt is waiting, admin's chat must not reach bob.
 * That lasts until a valid reply, a "cancel" or a quit ends the prompt.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.simpleyaml.configuration.file.YamlFile;

/**
 * The main menu, the Villager Trades menu, the Settings menu and its two chat prompts.
 */
class SettingsMenuTest extends ConsoleTest {

    /**
     * Joins admin as an operator, opens the main menu and clicks slot 14, which
     * mainMenuHoldsVillagerTradesAndSettings shows is Settings. Returns the transcript of those
     * steps.
     */
    private String openSettings() {
        return run("join admin op", "cmd admin trademanager", "click admin 14");
    }

    /**
     * Static so TradeRuleFormatTest can reuse it with its own instance. It loads config.yml from
     * the data folder afresh on each call, so assertions see what was written to disk rather than
     * what is held in memory.
     */
    static Object saved(ConsoleTest test, String key) throws Exception {
        YamlFile config = new YamlFile(test.dataFile("config.yml").toFile());
        config.load();
        return config.get(key);
    }

    private Object saved(String key) throws Exception {
        return saved(this, key);
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
     * number of occurrences even when the text ends with the part. For example, "aXbX" split on
     * "X" gives "a", "b" and "", so 3 - 1 = 2. Pattern.quote keeps characters such as '.' or ':'
     * from being read as regex.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void mainMenuHoldsVillagerTradesAndSettings() {
        String printed = run("join admin op", "cmd admin trademanager", "show admin");
        assertTrue(printed.contains("  slot 12: Villager Trades\n"));
        assertTrue(printed.contains("  slot 14: Settings\n"));
        assertTrue(run("click admin 14").contains("[admin opens]            ✦ Settings ✦"));
    }

    @Test
    void villagerTradesMenuHoldsFourteenHeadsAndBack() {
        run("join admin op", "cmd admin trademanager", "click admin 12");
        Inventory top = server().getPlayer("admin").getOpenView().getTopInventory();
        // Two rows of seven heads, with slots 8 and 9 at the row edges left out.
        for (int slot : new int[] {1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16}) {
            assertEquals(Material.PLAYER_HEAD, top.getItem(slot).getType(), "slot " + slot);
        }
        assertEquals(Material.RED_DYE, top.getItem(18).getType());
        assertTrue(run("click admin 16").contains("[admin opens] ◆ Wandering-Trader ◆"));
        // Slot 18 is clicked twice starting from the Wandering-Trader menu, and the combined
        // output must show the main menu opening.
        assertTrue(run("click admin 18", "click admin 18").contains("[admin opens]        ✦ TradeManager ✦"));
    }

    @Test
    void settingsTogglesShowTheNewStateSaveItAndStartAndStopTheResetTask() throws Exception {
        openSettings();
        // All five toggles start disabled.
        assertEquals(5, count(run("show admin"), "Currently: Disabled"));
        // The count is taken relative to a snapshot because startup already leaves a repeating
        // task pending, as StartTest shows.
        int tasks = server().getScheduler().getPendingCount();
        // Slot 10 is the stock reset toggle, and enabling it must schedule exactly one task.
        run("click admin 10");
        assertEquals(tasks + 1, server().getScheduler().getPendingCount());
        String printed = run("click admin 11", "click admin 12", "click admin 13", "click admin 14", "show admin");
        assertEquals(5, count(printed, "Currently: Enabled"));
        // Slots 10 to 14 have each been clicked once, so every one of these five keys must now be
        // saved as true.
        for (TradeManager_2.SettingsModule key : new TradeManager_2.SettingsModule[] {TradeManager_2.SettingsModule.SETTINGS_RESET_ALL_TRADE_STOCK,
                TradeManager_2.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS, TradeManager_2.SettingsModule.SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW,
                TradeManager_2.SettingsModule.SETTINGS_DISPLAY_DISABLED_ITEMS, TradeManager_2.SettingsModule.SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES}) {
            assertEquals(true, saved(key.getKey()), key.getKey());
        }
        // A second click on slot 10 disables the reset and must cancel its task, bringing the
        // count back to the snapshot.
        run("click admin 10");
        assertEquals(tasks, server().getScheduler().getPendingCount());
    }

    @Test
    void intervalPromptSavesAValidReplyKeepsItPrivateAndCanBeCancelled() throws Exception {
        openSettings();
        run("join bob");
        // A shift_left click on slot 10 opens the interval prompt instead of toggling. "5" and
        // "5s" are both rejected, giving the two invalid messages counted below, and "5m" is
        // accepted.
        String printed = run("click admin 10 shift_left", "chat admin 5", "chat admin 5s", "chat admin 5m");
        assertTrue(printed.contains("[admin] TradeManager » Enter the interval in ticks"));
        assertTrue(printed.contains("[admin closes]"));
        assertEquals(2, count(printed, "Invalid format, example: '2h'"));
        assertTrue(printed.contains("Successfully set Villager Reset Timer's Interval to '5m'."));
        assertFalse(printed.contains("[bob]"));
        assertEquals("5m", saved("Settings.Reset-All-Trade-Stock.Interval"));
        // Saving ended the prompt, so admin's chat reaches bob again.
        assertTrue(run("chat admin hello").contains("[bob] <admin> hello"));

        // The prompt closed the menu, so it is reopened through the command. "cancel" ends the
        // prompt without saving, which makes the following "9m" ordinary chat.
        printed = run("cmd admin trademanager", "click admin 14", "click admin 10 shift_left", "chat admin cancel", "chat admin 9m");
        assertFalse(printed.contains("Successfully set"));
        assertTrue(printed.contains("[bob] <admin> 9m"));
    }

    @Test
    void tradingHoursPromptSavesAnIncreasingRangeOnly() throws Exception {
        openSettings();
        // "13000-1000" is rejected because its end is below its start, and "abc" is rejected
        // because it is not a range. Only "1000-13000" is saved.
        String printed = run("click admin 11 shift_left", "chat admin 13000-1000", "chat admin abc", "chat admin 1000-13000");
        assertTrue(printed.contains("Enter the time in ticks that players will be allowed to trade during."));
        assertEquals(2, count(printed, "Invalid format, example: 1000-13000."));
        assertTrue(printed.contains("Successfully set Restricted Trading Hours Time (Ticks) to '1000-13000'."));
        assertEquals("1000-13000", saved("Settings.Restricted-Trading-Hours.Time"));
    }

    @Test
    void quittingClearsBothPrompts() {
        openSettings();
        // Both prompts are opened in turn: trading hours from slot 11, then the menu is reopened
        // and the interval prompt comes from slot 10.
        run("click admin 11 shift_left", "cmd admin trademanager", "click admin 14", "click admin 10 shift_left", "join bob");
        // After quitting and rejoining, neither prompt is waiting any more, so both replies go out
        // as plain chat and nothing is saved.
        String printed = run("quit admin", "join admin op", "chat admin 7m", "chat admin 1-2");
        assertTrue(printed.contains("[bob] <admin> 7m"));
        assertTrue(printed.contains("[bob] <admin> 1-2"));
        assertFalse(printed.contains("Successfully set"));
    }
}
