// Stand-in for the Bukkit API's org.bukkit.inventory.meta.SkullMeta (the server API is not on Maven Central).
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

    @Deprecated
    boolean setOwner(String owner);

    boolean setOwningPlayer(OfflinePlayer owner);

    void setOwnerProfile(PlayerProfile profile);

    SkullMeta clone();
}
