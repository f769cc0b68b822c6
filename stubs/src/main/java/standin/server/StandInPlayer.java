// Part of the stand-in server (the host's side, not the Bukkit API): a joined player; what they would see is printed.
package standin.server;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInEntity implements Player {
    private final String name;
    private final boolean op;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private StandInInventoryView openView;

    public StandInPlayer(StandInServer server, String name, boolean op, StandInWorld world) {
        super(server, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), world);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * Operators hold every permission; others none.
     */
    @Override
    public boolean hasPermission(String permission) {
        // Bukkit instead weighs each permission's default and any attachments, so a non-op there
        // still holds permissions that default to true and an op lacks those that default to
        // false.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                String text = ChatColor.stripColor(BaseComponent.toLegacyText(components));
                if (position == ChatMessageType.ACTION_BAR) {
                    server.print("[" + name + " action bar] " + text);
                } else {
                    StandInPlayer.this.sendMessage(text);
                }
            }

            @Override
            public void sendMessage(BaseComponent... components) {
                sendMessage(ChatMessageType.CHAT, components);
            }
        };
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade and stay times are ignored; only the two texts are printed.
        server.print("[" + name + " title] " + ChatColor.stripColor(title) + " / " + ChatColor.stripColor(subtitle));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // The location, volume and pitch are ignored here.
        server.print("[" + name + " sound] " + sound);
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound);
    }

    @Override
    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound);
    }

    /**
     * Empty here; a Bukkit server resends the inventory's contents to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public StandInInventoryView getOpenView() {
        return openView;
    }

    /**
     * Closes what is open, then opens the inventory unless its open event is cancelled.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        String title = inventory instanceof StandInInventory standIn ? standIn.getTitle() : inventory.getType().getDefaultTitle();
        StandInInventoryView view = new StandInInventoryView(inventory, this, title);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        if (inventory instanceof StandInInventory standIn) {
            standIn.addViewer(this);
        }
        server.print("[" + name + " opens] " + ChatColor.stripColor(title));
        return view;
    }

    @Override
    public void closeInventory() {
        StandInInventoryView view = openView;
        if (view == null) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (openView != view) {
            return;
        }
        openView = null;
        if (view.getTopInventory() instanceof StandInMerchantInventory merchant) {
            merchant.returnCosts(inventory);
        }
        if (view.getTopInventory() instanceof StandInInventory standIn) {
            standIn.removeViewer(this);
        }
        server.print("[" + name + " closes] " + ChatColor.stripColor(view.getTitle()));
    }

    @Override
    public boolean isSleeping() {
        // Fixed at false, unlike Bukkit, which reports whether the player is in a bed.
        return false;
    }
}
