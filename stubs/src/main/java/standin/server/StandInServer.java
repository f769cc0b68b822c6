// Part of the stand-in server (the host's side, not the Bukkit API): the server behind Bukkit.getServer().
package standin.server;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;

import standin.item.StandInItemFactory;
import standin.item.StandInPlayerProfile;

public class StandInServer implements Server {
    private final PrintStream out;
    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("StandInServer");
    private final StandInPluginManager pluginManager = new StandInPluginManager(logger);
    private final StandInScheduler scheduler = new StandInScheduler(logger);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final ItemFactory itemFactory = new StandInItemFactory();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, StandInEntity> entities = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleSender();

    /**
     * Plug-ins keep their data in pluginsFolder/&lt;name&gt;; what the server shows goes to out.
     */
    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        logger.setUseParentHandlers(false);
        ConsoleHandler handler = new ConsoleHandler() {
            {
                setOutputStream(out);
                setFormatter(new Formatter() {
                    @Override
                    public String format(LogRecord record) {
                        String prefix = record.getLoggerName().equals(logger.getName()) ? "" : "[" + record.getLoggerName() + "] ";
                        StringBuilder text = new StringBuilder("[" + record.getLevel() + "] " + prefix + formatMessage(record) + System.lineSeparator());
                        if (record.getThrown() != null) {
                            text.append(record.getThrown()).append(System.lineSeparator());
                            for (StackTraceElement element : record.getThrown().getStackTrace()) {
                                text.append("    at ").append(element).append(System.lineSeparator());
                            }
                        }
                        return text.toString();
                    }
                });
            }

            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        };
        logger.addHandler(handler);
        Bukkit.setServer(this);
        worlds.put("world", new StandInWorld(this, "world"));
    }

    public synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    /**
     * Reads plugin.yml from the class path, creates the main class, registers its commands and
     * enables it, as a server does at start.
     */
    public JavaPlugin loadPlugin() throws Exception {
        URL resource = StandInServer.class.getClassLoader().getResource("plugin.yml");
        if (resource == null) {
            throw new IllegalStateException("No plugin.yml on the class path");
        }
        PluginDescriptionFile description;
        try (InputStream in = resource.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        logger.info("Loading " + description.getFullName());
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, org.bukkit.plugin.Plugin.class);
        constructor.setAccessible(true);
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = constructor.newInstance(entry.getKey(), plugin);
            // Only the usage is taken from the command's plugin.yml entry. Bukkit also sets the
            // description, aliases, permission and permission message, so here no permission is
            // checked and aliases are unknown.
            Object usage = entry.getValue() == null ? null : entry.getValue().get("usage");
            command.setUsage(usage == null ? null : usage.toString());
            commands.put(entry.getKey().toLowerCase(), command);
        }
        pluginManager.addPlugin(plugin);
        plugin.onLoad();
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /**
     * Players leave, plug-ins are disabled and their tasks stopped.
     */
    public void shutdown() {
        for (String name : new ArrayList<>(players.keySet())) {
            quit(name);
        }
        for (org.bukkit.plugin.Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
            scheduler.cancelTasks(plugin);
        }
        logger.info("Stopped the server");
        Bukkit.setServer(null);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        // Commands are looked up only by their lowercased name. Bukkit's command map also finds
        // aliases, and finds the name prefixed with the plugin's name and a colon.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        return command.execute(sender, words[0], args);
    }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, op, worlds.get("world"));
        players.put(name, player);
        worlds.get("world").addEntity(player);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        return player;
    }

    public void quit(String name) {
        StandInPlayer player = getPlayer(name);
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player, name + " left the game"));
        players.remove(name);
        player.remove();
        print(name + " left the game");
    }

    public StandInPlayer getPlayer(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " is online");
        }
        return player;
    }

    public StandInEntity getEntity(String id) {
        StandInEntity entity = entities.get(id);
        if (entity == null) {
            throw new IllegalArgumentException("No entity " + id);
        }
        return entity;
    }

    public StandInWorld getWorld(String name) {
        return worlds.computeIfAbsent(name, key -> new StandInWorld(this, key));
    }

    /**
     * Adds the merchant to its world unless its spawn event is cancelled.
     */
    public boolean spawn(StandInMerchant merchant) {
        CreatureSpawnEvent event = new CreatureSpawnEvent(merchant, CreatureSpawnEvent.SpawnReason.SPAWNER_EGG);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[" + merchant.getWorld().getName() + "] the spawn of " + merchant.getId() + " was cancelled");
            return false;
        }
        ((StandInWorld) merchant.getWorld()).addEntity(merchant);
        entities.put(merchant.getId(), merchant);
        String what = merchant instanceof Villager villager ? "villager " + merchant.getId() + " (" + villager.getProfession() + ", level " + villager.getVillagerLevel() + ")" : "wandering trader " + merchant.getId();
        print("[" + merchant.getWorld().getName() + "] spawned " + what);
        return true;
    }

    /**
     * Entities that were already in a chunk come in with it, as when a chunk loads: no spawn event.
     */
    public void loadEntities(StandInWorld world, StandInEntity... loaded) {
        for (StandInEntity entity : loaded) {
            world.addEntity(entity);
            entities.put(entity.getId(), entity);
        }
        pluginManager.callEvent(new EntitiesLoadEvent(world.getLoadedChunks()[0], new ArrayList<>(List.of(loaded))));
    }

    public void kill(String id) {
        StandInEntity entity = getEntity(id);
        for (StandInPlayer player : new ArrayList<>(players.values())) {
            if (player.getOpenView() != null && player.getOpenView().getTopInventory().getHolder() == entity) {
                player.closeInventory();
            }
        }
        pluginManager.callEvent(new EntityDeathEvent((org.bukkit.entity.LivingEntity) entity, new ArrayList<>()));
        entity.setDead();
        entity.remove();
        entities.remove(id);
        print("[" + entity.getWorld().getName() + "] " + id + " died");
    }

    /**
     * The message reaches every player unless a handler cancels the chat event.
     */
    public void chat(StandInPlayer player, String message) {
        // The event is marked asynchronous but is fired on the caller's thread, whereas the server
        // fires a player's chat event from its own chat thread rather than the main one.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new HashSet<>(players.values()));
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
    }

    /**
     * A right click on a merchant opens its trade window unless the interaction is cancelled.
     */
    public void interact(StandInPlayer player, StandInEntity entity) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, entity);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[" + player.getName() + "] the interaction with " + entity.getId() + " was cancelled");
            return;
        }
        if (entity instanceof StandInMerchant merchant) {
            if (merchant.getRecipeCount() == 0) {
                print("[" + entity.getId() + "] has no trades");
                return;
            }
            StandInMerchantInventory inventory = new StandInMerchantInventory(merchant);
            if (player.openInventory(inventory) != null) {
                inventory.selectRecipe(0, player.getInventory());
            }
        }
    }

    /**
     * A click at a raw slot of what the player has open. In a trade window slot 2 is the result:
     * when the click is not cancelled the trade happens, and a shift-click repeats it while the
     * result slot holds the same trade's result.
     */
    public void click(StandInPlayer player, int rawSlot, ClickType click) {
        StandInInventoryView view = requireOpenView(player);
        boolean result = view.getTopInventory() instanceof StandInMerchantInventory && rawSlot == 2;
        // Every slot past the top inventory counts as QUICKBAR here, while the server reports
        // CONTAINER for the main inventory rows and QUICKBAR only for the hotbar.
        SlotType slotType = result ? SlotType.RESULT : rawSlot < view.getTopInventory().getSize() ? SlotType.CONTAINER : SlotType.QUICKBAR;
        ItemStack current = view.getItem(rawSlot);
        // The action depends only on shift and on whether the slot holds an item or is the result.
        // So a right click gives PICKUP_ALL where the server gives PICKUP_HALF, and a shift-click
        // on an empty slot gives MOVE_TO_OTHER_INVENTORY where the server gives NOTHING.
        InventoryAction action = click.isShiftClick() ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : result || current != null ? InventoryAction.PICKUP_ALL : InventoryAction.NOTHING;
        InventoryClickEvent event = new InventoryClickEvent(view, slotType, rawSlot, click, action);
        pluginManager.callEvent(event);
        if (result && !event.isCancelled() && player.getOpenView() == view) {
            StandInMerchantInventory inventory = (StandInMerchantInventory) view.getTopInventory();
            MerchantRecipe recipe = inventory.getSelectedRecipe();
            do {
                trade(player, inventory);
            } while (click.isShiftClick() && recipe != null && inventory.getItem(2) != null && inventory.getSelectedRecipe() == recipe);
        }
    }

    /**
     * The player places the item at a raw slot, unless the click that places it is cancelled.
     */
    public void put(StandInPlayer player, int rawSlot, ItemStack item) {
        StandInInventoryView view = requireOpenView(player);
        InventoryClickEvent event = new InventoryClickEvent(view, SlotType.CONTAINER, rawSlot, ClickType.LEFT, InventoryAction.PLACE_ALL);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[" + player.getName() + "] could not place " + StandInItems.describe(item));
        } else {
            view.setItem(rawSlot, item);
        }
    }

    public void selectTrade(StandInPlayer player, int index) {
        StandInInventoryView view = requireOpenView(player);
        if (!(view.getTopInventory() instanceof StandInMerchantInventory inventory)) {
            throw new IllegalArgumentException(player.getName() + " has no trade window open");
        }
        org.bukkit.event.inventory.TradeSelectEvent event = new org.bukkit.event.inventory.TradeSelectEvent(view, index);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            inventory.selectRecipe(index, player.getInventory());
            MerchantRecipe recipe = index >= 0 && index < inventory.getMerchant().getRecipeCount() ? inventory.getMerchant().getRecipe(index) : null;
            print("[" + player.getName() + "] selected trade " + index + ": " + (recipe == null ? "none" : StandInItems.describe(recipe)));
        }
    }

    /**
     * Takes the costs from the cost slots, gives the result and counts one use, when the cost slots
     * hold a trade's costs and it has uses left.
     */
    private void trade(StandInPlayer player, StandInMerchantInventory inventory) {
        MerchantRecipe recipe = inventory.getSelectedRecipe();
        if (recipe == null) {
            print("[" + player.getName() + "] the cost slots do not hold a trade's costs");
            return;
        }
        if (recipe.getUses() >= recipe.getMaxUses()) {
            print("[" + player.getName() + "] the trade is sold out");
            return;
        }
        inventory.removeItem(recipe.getIngredients().toArray(new ItemStack[0]));
        player.getInventory().addItem(recipe.getResult().clone()).values()
                .forEach(rest -> player.getWorld().dropItemNaturally(player.getLocation(), rest));
        recipe.setUses(recipe.getUses() + 1);
        if (inventory.getMerchant() instanceof Villager villager && recipe.hasExperienceReward()) {
            villager.setVillagerExperience(villager.getVillagerExperience() + recipe.getVillagerExperience());
        }
        print("[" + player.getName() + "] traded for " + StandInItems.describe(recipe.getResult()) + " (uses " + recipe.getUses() + "/" + recipe.getMaxUses() + ")");
    }

    private StandInInventoryView requireOpenView(StandInPlayer player) {
        StandInInventoryView view = player.getOpenView();
        if (view == null) {
            throw new IllegalArgumentException(player.getName() + " has nothing open");
        }
        return view;
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    @Override
    public String getVersion() {
        return "git-StandIn-1.0 (MC: 1.20.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // This is a snapshot copy, so it neither follows later joins and quits nor refuses
        // changes, unlike CraftBukkit, which returns a live unmodifiable view.
        return new ArrayList<>(players.values());
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0 || size <= 0 || size > 54) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new StandInInventory(owner, type, type.getDefaultSize(), title);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new StandInPlayerProfile(uniqueId, name);
    }

    private final class ConsoleSender implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            print("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public Server getServer() {
            return StandInServer.this;
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isPermissionSet(String name) {
            // This is true for any name in this stub, whereas Bukkit's console reports true only
            // for permissions explicitly set on it.
            return true;
        }

        @Override
        public Spigot spigot() {
            return new Spigot() {
                @Override
                public void sendMessage(net.md_5.bungee.api.chat.BaseComponent... components) {
                    ConsoleSender.this.sendMessage(net.md_5.bungee.api.chat.BaseComponent.toLegacyText(components));
                }
            };
        }
    }
}
