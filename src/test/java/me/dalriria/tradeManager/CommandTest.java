/*
 * Drives the trademanager command through console lines and checks the printed text, the menus and
 * the inventories it leaves behind. The tests cover permission refusal, config reload, the bare
 * command, the money, reset-villagers and check-weather subcommands, and the message players get
 * when running from the console.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import me.dalriria.tradeManager.data.VillagerTradeUtils;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Villager;
import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.Test;

/**
 * The trademanager command and its subcommands.
 */
class CommandTest extends ConsoleTest {

    @Test
    void playerWithoutPermissionIsRefusedAndNothingHappens() {
        String printed = run("join bob", "cmd bob trademanager reload", "cmd bob trademanager", "show bob");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the refusal appears: one for reload and one for the bare command.
        assertEquals(2, printed.split("You don't have permission to use this command!", -1).length - 1);
        assertFalse(printed.contains("reloaded"));
        assertTrue(printed.contains("[bob] has nothing open"));
    }

    @Test
    void reloadReadsAValueEditedOnDisk() throws Exception {
        // The file on disk is edited directly. The new value can only show up in the menu if
        // reload reads the files again.
        Files.writeString(dataFile("config.yml"), readDataFile("config.yml").replace("Interval: 1h", "Interval: 3h"));
        assertTrue(run("cmd console trademanager reload").contains("[console] TradeManager » Successfully reloaded all configuration files."));
        // Clicking slot 14 of the main menu opens the page that lists the reset interval.
        String printed = run("join admin op", "cmd admin trademanager", "click admin 14", "show admin");
        assertTrue(printed.contains("Interval: 3h"));
    }

    @Test
    void noArgumentsOpensTheMainMenuForAPlayerOnlyAndOtherWordsAreInvalid() {
        // The console gets no menu and no message, so the output is just the echoed command line.
        assertEquals("> cmd console trademanager\n", run("cmd console trademanager").replace("\r", ""));
        String printed = run("join admin op", "cmd admin trademanager", "cmd admin trademanager foo");
        assertTrue(printed.contains("[admin opens]        ✦ TradeManager ✦"));
        assertTrue(printed.contains("[admin] TradeManager » Invalid command usage."));
    }

    @Test
    void moneyIsPremiumOnlyUnlessPremiumAndAnEconomyAreThere() {
        run("join admin op");
        assertTrue(run("cmd admin trademanager money 5").contains("This is a premium only feature"));
        assertTrue(run("cmd console trademanager money 5").contains("[console] TradeManager » Only players can use this command!"));

        // The economy is registered mid-test. This works because isEconomyEnabled looks up the
        // registration on every call.
        server().getServicesManager().register(Economy.class, new Economy() {
            @Override
            public boolean has(OfflinePlayer player, double amount) {
                return true;
            }

            @Override
            public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
                return new EconomyResponse(amount, 0, EconomyResponse.ResponseType.SUCCESS, null);
            }
        }, TradeManager_2.getPlugin(), ServicePriority.Normal);
        // premiumEnabled is static; the finally block turns it off again so later tests start
        // without premium.
        VillagerTradeUtils.premiumEnabled = true;
        try {
            String printed = run("cmd admin trademanager money 250", "show admin");
            assertTrue(printed.contains("You have received 250 as a money item"));
            assertTrue(printed.contains("[admin inventory] PAPER x1 \"Money\";"));
            // The first two characters of the lore line are dropped before comparing, leaving the
            // amount with its currency symbol.
            assertEquals("$250", server().getPlayer("admin").getInventory().getItem(0).getItemMeta().getLore().get(0).substring(2));
            assertTrue(run("cmd admin trademanager money").contains("You must enter a valid amount."));
            assertTrue(run("cmd admin trademanager money 0").contains("Amount must be greater than zero."));
            assertTrue(run("cmd admin trademanager money abc").contains("Invalid number format."));
        } finally {
            VillagerTradeUtils.premiumEnabled = false;
        }
    }

    @Test
    void resetVillagersPutsEveryCachedVillagerBackToLevelOne() {
        run("join admin op", "spawn villager v1 farmer 3", "acquire v1 EMERALD > APPLE:4");
        Villager villager = (Villager) server().getEntity("v1");
        villager.setVillagerExperience(40);
        // Two ticks are run so that work the command schedules for later ticks has finished before
        // the villager is checked.
        assertTrue(run("cmd admin trademanager reset-villagers", "tick 2").contains("Successfully reset all villager levels/trades."));
        assertEquals(1, villager.getVillagerLevel());
        assertEquals(0, villager.getVillagerExperience());
        assertEquals(0, villager.getRecipeCount());
        assertTrue(run("cmd console trademanager reset-villagers").contains("Only players can use this command!"));
    }

    @Test
    void checkWeatherNamesSunRainThunderAndSnow() {
        run("join admin op");
        assertTrue(run("cmd admin trademanager check-weather").contains("[admin] WeatherManager » Current weather: SUN"));
        assertTrue(run("weather rain", "cmd admin trademanager check-weather").contains("Current weather: RAIN"));
        assertTrue(run("weather thunder", "cmd admin trademanager check-weather").contains("Current weather: THUNDER"));
        // With cold weather set, rain is reported as SNOW.
        assertTrue(run("cold true", "cmd admin trademanager check-weather").contains("Current weather: SNOW"));
        assertTrue(run("cmd console trademanager check-weather").contains("[console] WeatherManager » Only players can use this command!"));
    }
}
