// Stand-in for the Bukkit API's org.bukkit.entity.Player (the server API is not on Maven Central).
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;

/**
 * Declares only a few of Bukkit's Player methods, so any other Player call is absent in this stub.
 */
public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    void updateInventory();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, String sound, float volume, float pitch);

    void playSound(Location location, String sound, SoundCategory category, float volume, float pitch);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    @Override
    Spigot spigot();

    class Spigot extends CommandSender.Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
