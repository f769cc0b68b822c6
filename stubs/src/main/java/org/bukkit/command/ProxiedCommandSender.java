// Stand-in for the Bukkit API's org.bukkit.command.ProxiedCommandSender (the server API is not on Maven Central).
package org.bukkit.command;

public interface ProxiedCommandSender extends CommandSender {

    CommandSender getCallee();
}
