// Stand-in for the Bukkit API's org.bukkit.profile.PlayerTextures (the server API is not on Maven Central).
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    URL getSkin();

    void setSkin(URL skinUrl);
}
