/*
 * Stores each player's trade strings in two places: a shared concurrent map keyed by UUID, and one
 * YAML file per player under "playerdata" with the list stored at "trades". initializeDataFolder
 * must run first, because every load and save resolves files against dataFolder. Reads fill the
 * map either in bulk from every file or one player at a time when that player is not cached.
 * setPlayerTrades updates the map and the file together, and saveAllPlayerData writes every cached
 * entry back to disk. getPlayerTradeAmount reads a count out of one stored trade string.
 */
package me.dalriria.tradeManager.storage;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import me.dalriria.tradeManager.TradeManager_2;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.simpleyaml.configuration.file.YamlFile;

public class SavePlayerData {

    /**
     * Each value is the list read from YAML or the list passed to setPlayerTrades.
     */
    public static ConcurrentHashMap<UUID, List<String>> playerTrades = new ConcurrentHashMap<>(); // Thread-safe map for player trade data
    public static File dataFolder;

    public static void initializeDataFolder() {
        dataFolder = new File(TradeManager_2.getPlugin().getDataFolder(), "playerdata");
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
    }

    public static void loadAllPlayerDataAsync() {
        Bukkit.getScheduler().runTaskAsynchronously(TradeManager_2.getPlugin(), SavePlayerData::loadAllPlayerData);
    }
    public static void loadAllPlayerData() {
        for (File file : dataFolder.listFiles()) {
            // The file name with ".yml" removed must parse as a UUID; otherwise UUID.fromString
            // throws and the loop stops.
            UUID uuid = UUID.fromString(file.getName().replace(".yml", ""));
            YamlFile config = new YamlFile(file);
            try {
                config.load();
                List<String> trades = config.getStringList("trades");
                playerTrades.put(uuid, trades); // Thread-safe put into the map
            } catch (IOException e) {
                // An IOException skips only this file, and the remaining files still load.
                e.printStackTrace();
            }
        }
    }

    public static CompletableFuture<List<String>> getPlayerTrades(UUID uuid) {
        // supplyAsync without an executor runs on the common fork-join pool. On a cache miss it
        // reads the file, and if there is no file it returns an empty list.
        return CompletableFuture.supplyAsync(() -> {
            if (playerTrades.containsKey(uuid)) {
                return playerTrades.get(uuid);
            } else {
                loadPlayerData(uuid);
                return playerTrades.getOrDefault(uuid, List.of());
            }
        });
    }

    public static CompletableFuture<Integer> getPlayerTradeAmount(Player player, String tradeSerialized) {
        UUID playerUUID = player.getUniqueId();

        return getPlayerTrades(playerUUID)
                .thenApply(playerTrades -> {
                    if (playerTrades != null) {
                        for (String trade : playerTrades) {
                            // The first entry that starts with the given prefix decides the
                            // result. "a->b->c->7" gives 7, an entry with fewer than four fields
                            // gives 0, and a non-numeric field makes parseInt throw, which the
                            // handler below turns into 0.
                            if (trade.startsWith(tradeSerialized)) {
                                String[] parts = trade.split("->");
                                return parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
                            }
                        }
                    }
                    return 0;
                })
                .exceptionally(ex -> {
                    Bukkit.getLogger().severe("Error fetching or processing trades for player: " + playerUUID);
                    ex.printStackTrace();  // Log the exception for debugging
                    return 0;
                });
    }


    public static List<String> getPlayerTradesSync(UUID playerUUID) {
        // This never touches disk, so it returns null for a player who is not cached.
        return playerTrades.get(playerUUID);
    }

    public static void loadPlayerData(UUID uuid) {
        File playerFile = new File(dataFolder, uuid.toString() + ".yml");
        // If the file is missing the map is left unchanged, and the caller sees no entry.
        if (playerFile.exists()) {
            YamlFile config = new YamlFile(playerFile);
            try {
                config.load();
                List<String> trades = config.getStringList("trades");
                playerTrades.put(uuid, trades); // Thread-safe put into the map
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setPlayerTrades(UUID uuid, List<String> trades) {
        playerTrades.put(uuid, trades);
        // The cache is updated first, and the file is then written on the caller's thread.
        savePlayerData(uuid, trades);
    }

    public static void savePlayerData(UUID uuid, List<String> trades) {
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        File playerFile = new File(dataFolder, uuid.toString() + ".yml");
        YamlFile config = new YamlFile(playerFile);

        try {
            if (!playerFile.exists()) {
                // An empty file is created first so that the load below has something to read.
                boolean fileCreated = playerFile.createNewFile();
                if (!fileCreated) {
                    Bukkit.getLogger().severe("Failed to create player file for: " + uuid);
                    return;  // Stop further execution if the file can't be created
                }
            }

            // Loading before setting keeps any other keys already in the file; only "trades" is
            // replaced.
            config.load();
            config.set("trades", trades); // Save the trade data
            config.save();
        } catch (IOException e) {
            Bukkit.getLogger().severe("Error saving data for player: " + uuid);
            e.printStackTrace();
        }
    }

    public static void saveAllPlayerData() {
        // Players are written one at a time on the calling thread, one file per cached UUID.
        playerTrades.forEach(SavePlayerData::savePlayerData);
    }
}
