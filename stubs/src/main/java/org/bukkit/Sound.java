// Stand-in for the Bukkit API's org.bukkit.Sound (the server API is not on Maven Central).
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, ENTITY_VILLAGER_CELEBRATE, ENTITY_VILLAGER_NO
}
