/*
 * Loads the three YAML config files into one shared static map, then wires listeners, the command,
 * player-data loading and the two timers to it when the server enables the plug-in. Every leaf
 * value is stored under its full dotted path, so later readers look up keys such as the enum paths
 * below. The map is filled before anything that reads it is started; in particular the stock-reset
 * timer reads its interval from it. Config edits go to disk through updateConfigFile and reach the
 * map only when the files are read again. On disable, player data is saved and the Adventure
 * platform is closed.
 */
package me.dalriria.tradeManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import me.dalriria.tradeManager.command.TradeManagerCommand;
import me.dalriria.tradeManager.data.VillagerTradeUtils;
import me.dalriria.tradeManager.events.InteractEntityEvent;
import me.dalriria.tradeManager.events.PlayerChatEvent;
import me.dalriria.tradeManager.events.PlayerDisconnectEvent;
import me.dalriria.tradeManager.events.SpawnEvents;
import me.dalriria.tradeManager.events.TradeRestockCooldown;
import me.dalriria.tradeManager.listener.TradeListener;
import me.dalriria.tradeManager.storage.Functions;
import me.dalriria.tradeManager.storage.SavePlayerData;
import me.dalriria.tradeManager.tasks.ResetVillagerStockTask;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.simpleyaml.configuration.file.YamlFile;

/**
 * The plug-in's main class. Settings holds every leaf key of the three config files, read at
 * start and on reload, and written through by the menus and chat prompts.
 */
public class TradeManager_2 extends JavaPlugin {
    public static final String MAIN_CONFIG_FILE = "config.yml";
    public static final String VANILLA_OVERRIDE_CONFIG_FILE = "vanilla-overrides.yml";
    public static final String GLOBAL_DEFAULTS_CONFIG_FILE = "global-defaults.yml";

    public static final SettingsMap Settings = new SettingsMap();
    /**
     * Assigned at the start of onEnable; it is null before that, so static helpers that log cannot
     * run earlier.
     */
    public static Logger log;

    // Written from the async chat thread, so both sets are concurrent.
    public static final Set<UUID> PendingVillagerTimerReply = ConcurrentHashMap.newKeySet();
    public static final Set<UUID> PendingRestrictedHoursReply = ConcurrentHashMap.newKeySet();

    /**
     * Set as the first step of onEnable so that listeners, tasks and updateConfigFile can reach
     * the data folder and scheduler through getPlugin.
     */
    private static TradeManager_2 plugin;
    private BukkitAudiences adventure;

    /**
     * Each key is a full dotted leaf path, matching exactly how loadConfigFile stores values; a
     * path that names a section rather than a leaf is never present in Settings and reads as
     * false, null, an empty list or 0.
     */
    public enum SettingsModule {
        SETTINGS_DISABLED_WORLDS("Settings.Disabled-Worlds"),
        SETTINGS_DISPLAY_DISABLED_ITEMS("Settings.Display-Disabled-Items"),
        SETTINGS_ONLY_DISPLAY_CUSTOM_TRADES("Settings.Only-Display-Custom-Trades"),
        SETTINGS_RESET_ALL_TRADE_STOCK("Settings.Reset-All-Trade-Stock.Enabled"),
        SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT("Settings.Reset-All-Trade-Stock.Interval"),
        SETTINGS_RESTRICTED_TRADING_HOURS("Settings.Restricted-Trading-Hours.Enabled"),
        SETTINGS_RESTRICTED_TRADING_HOURS_TIME("Settings.Restricted-Trading-Hours.Time"),
        SETTINGS_RESTRICTED_TRADING_HOURS_PREVENT_TRADE_WINDOW("Settings.Restricted-Trading-Hours.Prevent-Trade-Window"),
        SETTINGS_RESTRICTED_TRADING_HOURS_RANDOM_MESSAGE("Settings.Restricted-Trading-Hours.Random-Messages");

        private final String key;

        SettingsModule(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public enum GlobalDefaultModule {
        CUSTOM_TRADES_DEFAULT_WEIGHT("Custom-Trades.Default-Weight"),
        CUSTOM_TRADES_DEFAULT_MAXSTOCK("Custom-Trades.Default-Max-Stock"),
        CUSTOM_TRADES_DEFAULT_COOLDOWN("Custom-Trades.Default-Cooldown"),
        CUSTOM_TRADES_DEFAULT_LEVEL("Custom-Trades.Default-Level"),
        CUSTOM_TRADES_DEFAULT_EXPERIENCE("Custom-Trades.Default-Experience"),
        CUSTOM_TRADES_DEFAULT_LIMIT("Custom-Trades.Default-Limit"),
        CUSTOM_TRADES_DEFAULT_RESTOCK_COOLDOWN("Custom-Trades.Default-Restock-Cooldown"),
        VANILLA_TRADES_DEFAULT_COOLDOWN("Vanilla-Trades.Default-Cooldown"),
        VANILLA_TRADES_DEFAULT_MAXSTOCK("Vanilla-Trades.Default-Max-Stock");

        private final String key;

        GlobalDefaultModule(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * These paths hold message texts and vault-item settings. They are read with
     * Settings.getString, so a missing path gives null.
     */
    public enum ConfigKey {
        TIME_OF_DAY_DISABLED_TRADE("Messages.Time-Of-Day-Disabled-Trade"),
        MONEY_TRADE("Messages.Money-Trade"),
        TRADE_COOLDOWN("Messages.Trade-Cooldown"),
        TRADE_LIMIT("Messages.Trade-Limit"),
        TRADE_OUT_OF_STOCK("Messages.Trade-Out-Of-Stock"),
        CUSTOM_TRADES_DEFAULT_VAULT_ITEM("Custom-Trades.Vault-Item"),
        CUSTOM_TRADES_DEFAULT_VAULT_NAME("Custom-Trades.Vault-Name"),
        CUSTOM_TRADES_DEFAULT_VAULT_SYMBOL("Custom-Trades.Vault-Symbol");

        private final String path;

        ConfigKey(String path) {
            this.path = path;
        }

        public String path() {
            return path;
        }
    }

    /**
     * Every leaf key of the config files with its value. Absent keys read as false, null, an
     * empty list or 0.
     */
    public static class SettingsMap extends ConcurrentHashMap<String, Object> {
        public boolean getBoolean(String key) {
            Object value = get(key);
            // A real Boolean is returned as is; anything else is parsed from its text, so "true"
            // in any case gives true while "yes", "1" or null give false.
            return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
        }

        public String getString(String key) {
            Object value = get(key);
            return value == null ? null : value.toString();
        }

        public List<String> getStringList(String key) {
            List<String> list = new ArrayList<>();
            // A value that is not a List, such as a single string, yields an empty list rather
            // than a one-element list. Each element is converted with String.valueOf, so numbers
            // become their text.
            if (get(key) instanceof List<?> values) {
                values.forEach(value -> list.add(String.valueOf(value)));
            }
            return list;
        }

        public int getInteger(String key) {
            Object value = get(key);
            // Numbers are truncated by intValue, so 2.9 gives 2. Text is trimmed before parsing,
            // so " 42 " gives 42, while "1h" fails to parse and gives 0.
            if (value instanceof Number number) return number.intValue();
            try {
                return value == null ? 0 : Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    @Override
    public void onEnable() {
        plugin = this;
        log = getLogger();

        // All three files go into the same map, so a key that appears in two files keeps the value
        // from the file loaded last.
        loadConfigFile(MAIN_CONFIG_FILE);
        loadConfigFile(VANILLA_OVERRIDE_CONFIG_FILE);
        loadConfigFile(GLOBAL_DEFAULTS_CONFIG_FILE);

        // Created before the listeners because InteractEntityEvent is given this instance.
        adventure = BukkitAudiences.create(this);

        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new InteractEntityEvent(adventure), this);
        pluginManager.registerEvents(new TradeListener(), this);
        pluginManager.registerEvents(new PlayerChatEvent(), this);
        pluginManager.registerEvents(new PlayerDisconnectEvent(), this);
        pluginManager.registerEvents(new SpawnEvents(), this);
        pluginManager.registerEvents(new TradeRestockCooldown(), this);
        getCommand("trademanager").setExecutor(new TradeManagerCommand());

        SavePlayerData.initializeDataFolder();
        // Started after the data folder is initialized, because the asynchronous load reads from
        // it.
        SavePlayerData.loadAllPlayerDataAsync();
        TradeRestockCooldown.startPeriodicTradeCheck();
        try {
            // If converting the interval text throws IllegalArgumentException, the error is logged
            // and enabling continues with no reset timer.
            ResetVillagerStockTask.startResetAllTradesTask(Functions.convertToTicks(Settings.getString(SettingsModule.SETTINGS_RESET_ALL_TRADE_STOCK_AMOUNT.getKey())));
        } catch (IllegalArgumentException e) {
            log.severe("Invalid Villager Reset Timer interval: " + e.getMessage());
        }

        // Only logs; whether money trades work is decided per call by isEconomyEnabled.
        if (getServer().getServicesManager().getRegistration(Economy.class) != null) {
            log.info("Found a Vault economy.");
        }
    }

    @Override
    public void onDisable() {
        // Player data is saved before the Adventure platform is closed.
        SavePlayerData.saveAllPlayerData();
        if (adventure != null) {
            // The field is nulled after close, so a second onDisable skips the close.
            adventure.close();
            adventure = null;
        }
    }

    public static TradeManager_2 getPlugin() {
        return plugin;
    }

    /**
     * Copies the file's default from the jar when it is missing, then puts every leaf key of it
     * into Settings.
     */
    public void loadConfigFile(String fileName) {
        File file = new File(getDataFolder(), fileName);
        try {
            // The default copy happens only when the file is absent, so an edited file on disk is
            // never overwritten.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try (InputStream defaults = getResource(fileName)) {
                    Files.copy(defaults, file.toPath());
                }
            }
            YamlFile config = new YamlFile(file);
            config.load();
            // getKeys(true) returns section paths as well as leaves. Sections are skipped, and
            // null values are skipped because ConcurrentHashMap rejects null values. Settings is
            // not cleared first, so a key removed from the file keeps its last loaded value.
            for (String key : config.getKeys(true)) {
                if (!config.isConfigurationSection(key) && config.get(key) != null) {
                    Settings.put(key, config.get(key));
                }
            }
        } catch (IOException e) {
            log.severe("Could not load " + fileName + ": " + e.getMessage());
        }
    }

    /**
     * Rereads the file from disk, sets one path and saves it; Settings is not changed, so callers
     * must also update Settings or reload for the new value to take effect. This depends on plugin
     * being set, so it is only usable after onEnable has started.
     */
    public static void updateConfigFile(String key, Object value, String fileName) {
        YamlFile config = new YamlFile(new File(plugin.getDataFolder(), fileName));
        try {
            config.load();
            config.set(key, value);
            config.save();
        } catch (IOException e) {
            log.severe("Could not save " + key + " to " + fileName + ": " + e.getMessage());
        }
    }

    /**
     * Money trades are a premium feature that also needs a Vault economy.
     */
    public static boolean isEconomyEnabled() {
        // Both conditions are checked on every call, so an economy registered after enable is
        // picked up without a restart.
        return VillagerTradeUtils.premiumEnabled && Bukkit.getServicesManager().getRegistration(Economy.class) != null;
    }
}
