// Stand-in for the Bukkit API's org.bukkit.util.io.BukkitObjectInputStream (the server API is not on Maven Central).
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class BukkitObjectInputStream extends ObjectInputStream {

    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
        super.enableResolveObject(true);
    }

    // Objects inside a wrapper's map are read (and resolved) before the wrapper, so its map already holds real objects.
    @Override
    protected Object resolveObject(Object obj) throws IOException {
        if (obj instanceof BukkitObjectOutputStream.Wrapper wrapper) {
            return deserialize(wrapper.type, wrapper.map);
        }
        return super.resolveObject(obj);
    }

    private static Object deserialize(String typeName, Map<String, Object> map) throws IOException {
        try {
            // The class is looked up by its full name through this stream's own class loader,
            // whereas Bukkit reads the type from the map's alias entry and resolves it through
            // ConfigurationSerialization, which also honours registered aliases.
            Class<?> type = Class.forName(typeName, true, BukkitObjectInputStream.class.getClassLoader());
            if (!ConfigurationSerializable.class.isAssignableFrom(type)) {
                throw new InvalidObjectException(typeName + " is not ConfigurationSerializable");
            }
            for (String name : new String[] {"deserialize", "valueOf"}) {
                try {
                    Method method = type.getMethod(name, Map.class);
                    if (Modifier.isStatic(method.getModifiers()) && !method.getReturnType().isPrimitive()) {
                        return method.invoke(null, map);
                    }
                } catch (NoSuchMethodException ignored) {
                    // try the next way
                }
            }
            return type.getConstructor(Map.class).newInstance(map);
        } catch (InvocationTargetException e) {
            throw (IOException) new InvalidObjectException("Could not deserialize " + typeName + ": " + e.getCause())
                    .initCause(e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw (IOException) new InvalidObjectException("Could not deserialize " + typeName + ": " + e).initCause(e);
        }
    }
}
