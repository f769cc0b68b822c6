// Stand-in for the Bukkit API's org.bukkit.profile.PlayerProfile (the server API is not on Maven Central).
package org.bukkit.profile;

import java.util.UUID;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public interface PlayerProfile extends Cloneable, ConfigurationSerializable {
    UUID getUniqueId();

    String getName();

    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);

    PlayerProfile clone();
}
