// Stand-in for the Bukkit API's org.bukkit.command.ConsoleCommandSender (the server API is not on Maven Central).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
