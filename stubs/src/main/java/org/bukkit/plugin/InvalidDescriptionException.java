// Stand-in for the Bukkit API's org.bukkit.plugin.InvalidDescriptionException (the server API is not on Maven Central).
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) {
        super(message);
    }
}
