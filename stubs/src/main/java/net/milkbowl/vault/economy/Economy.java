// Stand-in for Vault's net.milkbowl.vault.economy.Economy (Vault is not served here); an economy plug-in implements it.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
}
