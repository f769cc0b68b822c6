// Stand-in for the Bukkit API's org.bukkit.configuration.serialization.ConfigurationSerializable (the server API is not on Maven Central).
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
