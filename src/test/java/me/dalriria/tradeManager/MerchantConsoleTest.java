package me.dalriria.tradeManager;

import me.dalriria.tradeManager.data.VillagerTradeUtils;
import me.dalriria.tradeManager.storage.SavePlayerData;

import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.AfterEach;

import standin.server.StandInMerchant;

/**
 * The merchant tests set their custom trades and settings in Settings, as the menus would; this
 * puts the static state back for the next test of the class.
 */
abstract class MerchantConsoleTest extends ConsoleTest {

    @AfterEach
    void clearStaticState() {
        TradeManager_2.Settings.clear();
        SavePlayerData.playerTrades.clear();
        VillagerTradeUtils.premiumEnabled = false;
    }

    /**
     * The custom-trade string the menus write (Functions.getCustomTradeString), with experience 2.
     */
    static String customTrade(String cost, String result, int weight, int maxUses, int cooldown, String level, int limit, int restockMinutes) {
        return cost + "->EMPTY_SLOT->" + result + "->" + weight + "->" + maxUses + "->" + cooldown + "->" + level + "->2->" + limit + "->" + restockMinutes;
    }

    static void set(String key, Object value) {
        TradeManager_2.Settings.put(key, value);
    }

    MerchantRecipe recipe(String id, int index) {
        return ((StandInMerchant) server().getEntity(id)).getRecipe(index);
    }
}
