// Part of the stand-in server (the host's side, not the Bukkit API): triumph-gui looks up an item meta class of this
// name beside the server class and its displayName and lore fields; the stand-in's item meta keeps them here.
package standin.server.inventory;

import java.util.List;

public abstract class CraftMetaItem {
    protected String displayName;
    protected List<String> lore;
}
