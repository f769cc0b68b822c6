// Stand-in for the Bukkit API's org.bukkit.command.CommandExecutor (the server API is not on Maven Central).
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;

public interface CommandExecutor {
    boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args);
}
