// Stand-in for the Bukkit API's org.bukkit.event.EventException (the server API is not on Maven Central).
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
