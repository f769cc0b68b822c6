// Stand-in for the Bukkit API's org.bukkit.SoundCategory (the server API is not on Maven Central).
package org.bukkit;

public enum SoundCategory {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
