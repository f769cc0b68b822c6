// Stand-in for the Bukkit API's org.bukkit.util.io.BukkitObjectOutputStream (the server API is not on Maven Central).
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class BukkitObjectOutputStream extends ObjectOutputStream {

    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
        super.enableReplaceObject(true);
    }

    // A ConfigurationSerializable that is not Serializable is written as its class name and serialize() map.
    // The stream calls this for every object it writes, so serializables nested in that map are wrapped too.
    @Override
    protected Object replaceObject(Object obj) throws IOException {
        if (!(obj instanceof Serializable) && obj instanceof ConfigurationSerializable serializable) {
            return new Wrapper(obj.getClass().getName(), new LinkedHashMap<>(serializable.serialize()));
        }
        return super.replaceObject(obj);
    }

    // The form a ConfigurationSerializable takes inside the stream; BukkitObjectInputStream turns it back.
    static final class Wrapper implements Serializable {
        private static final long serialVersionUID = 1L;

        final String type;
        final LinkedHashMap<String, Object> map;

        Wrapper(String type, LinkedHashMap<String, Object> map) {
            this.type = type;
            this.map = map;
        }
    }
}
