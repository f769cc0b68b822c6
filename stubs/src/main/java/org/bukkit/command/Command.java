// Stand-in for the Bukkit API's org.bukkit.command.Command (the server API is not on Maven Central).
package org.bukkit.command;

public abstract class Command {
    private String usage;

    protected Command(String name) {
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage;
        return this;
    }
}
