// Part of the stand-in server (the host's side, not the Bukkit API): its console, reading one line at a time.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.World;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.VillagerCareerChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the server with the plug-in on the class path and runs the lines of standard input:
 * java -cp stubs/target/stubs.jar:target/TradeManager.jar standin.server.StandInConsole [data folder]
 */
public class StandInConsole {
    private final StandInServer server;
    private final PrintStream out;
    private final JavaPlugin plugin;
    private boolean stopped;

    public StandInConsole(File dataFolder, PrintStream out) throws Exception {
        this.out = out;
        this.server = new StandInServer(new File(dataFolder, "plugins"), out);
        this.plugin = server.loadPlugin();
        // The server starts ticking once the plug-ins are enabled.
        server.tick(1);
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        StandInConsole console = new StandInConsole(new File(args.length > 0 ? args[0] : "run"), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.stopped && (line = in.readLine()) != null) {
            console.run(line);
        }
        console.run("stop");
    }

    public StandInServer getServer() {
        return server;
    }

    /**
     * Runs one console line; a line that cannot be run says why and changes nothing else.
     */
    public void run(String line) {
        if (stopped || line.isBlank() || line.startsWith("#")) {
            return;
        }
        out.println("> " + line);
        String[] words = line.trim().split("\\s+");
        try {
            execute(line.trim(), words);
        } catch (RuntimeException | IOException | InterruptedException | LinkageError e) {
            out.println("! " + e);
            if (!(e instanceof IllegalArgumentException)) {
                e.printStackTrace(out);
            }
        }
    }

    private void execute(String line, String[] words) throws IOException, InterruptedException {
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equalsIgnoreCase("op"));
            case "quit" -> server.quit(words[1]);
            case "stop" -> {
                server.shutdown();
                stopped = true;
            }
            case "cmd" -> server.dispatchCommand(words[1].equalsIgnoreCase("console") ? server.getConsoleSender() : server.getPlayer(words[1]),
                    rest(line, 2));
            case "chat" -> server.chat(server.getPlayer(words[1]), rest(line, 2));
            case "click" -> server.click(server.getPlayer(words[1]), Integer.parseInt(words[2]),
                    words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            case "close" -> server.getPlayer(words[1]).closeInventory();
            case "put" -> server.put(server.getPlayer(words[1]), Integer.parseInt(words[2]), item(line, words, 3));
            case "give" -> {
                ItemStack item = item(line, words, 2);
                server.getPlayer(words[1]).getInventory().addItem(item.clone()).values()
                        .forEach(rest -> server.getPlayer(words[1]).getWorld().dropItemNaturally(server.getPlayer(words[1]).getLocation(), rest));
                out.println("[" + words[1] + "] received " + StandInItems.describe(item));
            }
            case "show" -> show(server.getPlayer(words[1]));
            case "file" -> {
                File file = new File(plugin.getDataFolder(), rest(line, 1));
                out.println(file.isFile() ? Files.readString(file.toPath()).stripTrailing() : "! no file " + rest(line, 1));
            }
            case "spawn" -> spawn(words);
            case "career" -> {
                StandInVillager villager = villager(words[1]);
                Villager.Profession profession = Villager.Profession.valueOf(words[2].toUpperCase(Locale.ROOT));
                VillagerCareerChangeEvent event = new VillagerCareerChangeEvent(villager, profession, VillagerCareerChangeEvent.ChangeReason.EMPLOYED);
                server.getPluginManager().callEvent(event);
                if (event.isCancelled()) {
                    out.println("[" + words[1] + "] the career change to " + profession + " was cancelled");
                } else {
                    villager.setProfession(event.getProfession());
                    out.println("[" + words[1] + "] is now a " + event.getProfession());
                }
            }
            case "acquire" -> {
                MerchantRecipe recipe = StandInItems.parseRecipe(rest(line, 2));
                boolean added = merchant(words[1]).acquireTrade(recipe);
                out.println("[" + words[1] + "] " + (added ? "acquired " : "did not acquire ") + StandInItems.describe(recipe));
            }
            case "interact" -> server.interact(server.getPlayer(words[1]), server.getEntity(words[2]));
            case "select" -> server.selectTrade(server.getPlayer(words[1]), Integer.parseInt(words[2]));
            case "take" -> server.click(server.getPlayer(words[1]), 2, ClickType.LEFT);
            case "replenish" -> {
                // Only villagers restock in the game; wandering traders never do.
                villager(words[1]).replenishTrades();
                recipes(words[1]);
            }
            case "kill" -> server.kill(words[1]);
            case "recipes" -> recipes(words[1]);
            case "time" -> server.getWorlds().forEach(world -> world.setTime(Long.parseLong(words[1])));
            case "weather" -> {
                String weather = words[1].toLowerCase(Locale.ROOT);
                for (World world : server.getWorlds()) {
                    world.setStorm(!weather.equals("clear"));
                    world.setThundering(weather.equals("thunder"));
                }
            }
            case "cold" -> server.getWorlds().forEach(world -> ((StandInWorld) world).setCold(Boolean.parseBoolean(words[1])));
            case "tick" -> server.tick(words.length > 1 ? Long.parseLong(words[1]) : 1);
            case "sleep" -> Thread.sleep(Long.parseLong(words[1]) * 1000L);
            default -> out.println("! unknown console line: " + words[0]);
        }
    }

    private void spawn(String[] words) {
        if (words[1].equalsIgnoreCase("villager")) {
            Villager.Profession profession = Villager.Profession.valueOf(words[3].toUpperCase(Locale.ROOT));
            int level = words.length > 4 ? Integer.parseInt(words[4]) : 1;
            StandInWorld world = server.getWorld(words.length > 5 ? words[5] : "world");
            server.spawn(new StandInVillager(server, words[2], world, profession, level));
        } else if (words[1].equalsIgnoreCase("trader")) {
            server.spawn(new StandInWanderingTrader(server, words[2], server.getWorld(words.length > 3 ? words[3] : "world")));
        } else {
            out.println("! spawn villager <id> <profession> [level] [world] | spawn trader <id> [world]");
        }
    }

    private void show(StandInPlayer player) {
        StandInInventoryView view = player.getOpenView();
        if (view == null) {
            out.println("[" + player.getName() + "] has nothing open");
        } else if (view.getTopInventory() instanceof StandInMerchantInventory merchant) {
            out.println("[" + player.getName() + " sees] " + view.getTitle() + ", trade " + merchant.getSelectedRecipeIndex() + " selected");
            List<MerchantRecipe> recipes = merchant.getMerchant().getRecipes();
            for (int i = 0; i < recipes.size(); i++) {
                out.println("  trade " + i + ": " + StandInItems.describe(recipes.get(i)));
            }
            if (merchant.getItem(0) != null || merchant.getItem(1) != null) {
                out.println("  cost slots: " + (merchant.getItem(0) == null ? "empty" : StandInItems.describe(merchant.getItem(0)))
                        + (merchant.getItem(1) == null ? "" : "; " + StandInItems.describe(merchant.getItem(1))));
            }
        } else {
            out.println("[" + player.getName() + " sees] " + org.bukkit.ChatColor.stripColor(view.getTitle()));
            Inventory top = view.getTopInventory();
            for (int slot = 0; slot < top.getSize(); slot++) {
                List<String> lines = top.getItem(slot) == null ? List.of() : StandInItems.describeWithLore(top.getItem(slot));
                // Filler panes have only blank text.
                if (lines.stream().anyMatch(line -> !line.isBlank())) {
                    out.println("  slot " + slot + ": " + lines.get(0));
                    lines.stream().skip(1).forEach(out::println);
                }
            }
        }
        StringBuilder items = new StringBuilder("[" + player.getName() + " inventory]");
        Arrays.stream(player.getInventory().getContents()).filter(item -> item != null)
                .forEach(item -> items.append(' ').append(StandInItems.describe(item)).append(';'));
        out.println(items);
    }

    private void recipes(String id) {
        List<MerchantRecipe> recipes = merchant(id).getRecipes();
        out.println("[" + id + "] " + recipes.size() + " trades");
        for (int i = 0; i < recipes.size(); i++) {
            out.println("  trade " + i + ": " + StandInItems.describe(recipes.get(i)));
        }
    }

    private StandInMerchant merchant(String id) {
        if (server.getEntity(id) instanceof StandInMerchant merchant) {
            return merchant;
        }
        throw new IllegalArgumentException(id + " is not a villager or wandering trader");
    }

    private StandInVillager villager(String id) {
        if (server.getEntity(id) instanceof StandInVillager villager) {
            return villager;
        }
        throw new IllegalArgumentException(id + " is not a villager");
    }

    /**
     * The item at word index, with name=... to the end of the line as its display name.
     */
    private static ItemStack item(String line, String[] words, int index) {
        ItemStack item = StandInItems.parseItem(words[index]);
        int name = line.indexOf(" name=");
        return name < 0 ? item : StandInItems.withName(item, line.substring(name + 6));
    }

    private static String rest(String line, int wordsToSkip) {
        String rest = line;
        for (int i = 0; i < wordsToSkip; i++) {
            rest = rest.substring(rest.indexOf(' ') + 1).stripLeading();
        }
        return rest;
    }
}
