// Stand-in for the Bukkit API's org.bukkit.command.PluginCommand (the server API is not on Maven Central).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
    }

    /**
     * Runs the executor; a false answer sends the usage text, as the server does.
     */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (executor == null) {
            return false;
        }
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && getUsage() != null) {
            sender.sendMessage(getUsage().replace("<command>", commandLabel));
        }
        return success;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
