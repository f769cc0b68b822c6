// Part of the stand-in server (the host's side, not the Bukkit API): holds plug-ins and hands events to their handlers.
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPluginManager implements PluginManager {
    private record Registration(Class<? extends Event> type, Listener listener, EventPriority priority,
                                EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
    }

    private final Logger logger;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public StandInPluginManager(Logger logger) {
        this.logger = logger;
    }

    void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    /**
     * Handlers run by priority, lowest first; one that throws is logged and the rest still run.
     */
    @Override
    public void callEvent(Event event) {
        // Bukkit throws IllegalStateException when an event's asynchronous flag does not match the
        // calling thread; no such check is made here.
        List<Registration> handlers = new ArrayList<>();
        for (Registration registration : registrations) {
            if (registration.type().isInstance(event) && registration.plugin().isEnabled()) {
                handlers.add(registration);
            }
        }
        handlers.sort(Comparator.comparing(Registration::priority));
        for (Registration registration : handlers) {
            if (registration.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            // Only exceptions are caught, so an Error from a handler escapes here, while Bukkit
            // logs any Throwable and goes on.
            try {
                registration.executor().execute(registration.listener(), event);
            } catch (EventException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.plugin().getName(), e.getCause());
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.plugin().getName(), e);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit refuses to register handlers for a plug-in that is not enabled and logs handler
        // methods with a bad signature; here neither happens, and such methods are skipped
        // silently.
        Set<Method> methods = new HashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic() || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            Class<? extends Event> type = (Class<? extends Event>) method.getParameterTypes()[0];
            EventExecutor executor = (target, event) -> {
                try {
                    if (type.isInstance(event)) {
                        method.invoke(target, event);
                    }
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new EventException(e);
                }
            };
            registrations.add(new Registration(type, listener, handler.priority(), executor, plugin, handler.ignoreCancelled()));
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        registrations.add(new Registration(event, listener, priority, executor, plugin, ignoreCancelled));
    }

    @Override
    public void unregisterEvents(Listener listener) {
        registrations.removeIf(registration -> registration.listener() == listener);
    }

    /**
     * The listeners a plug-in has registered, by class name.
     */
    public List<String> getListenerNames(Plugin plugin) {
        List<String> names = new ArrayList<>();
        for (Registration registration : registrations) {
            String name = registration.listener().getClass().getName();
            if (registration.plugin() == plugin && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && !plugin.isEnabled()) {
            // No PluginEnableEvent is called here, unlike Bukkit.
            logger.info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
            try {
                javaPlugin.setEnabled(true);
            } catch (RuntimeException | LinkageError e) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), e);
                javaPlugin.setEnabled(false);
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && plugin.isEnabled()) {
            logger.info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
            try {
                javaPlugin.setEnabled(false);
            } catch (RuntimeException | LinkageError e) {
                logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
            }
            // Bukkit also calls PluginDisableEvent and cancels the plug-in's scheduled tasks; here
            // only its event handlers are dropped.
            registrations.removeIf(registration -> registration.plugin() == plugin);
        }
    }
}
