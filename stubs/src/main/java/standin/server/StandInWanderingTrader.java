// Part of the stand-in server (the host's side, not the Bukkit API): a wandering trader.
package standin.server;

import org.bukkit.entity.WanderingTrader;

public class StandInWanderingTrader extends StandInMerchant implements WanderingTrader {
    public StandInWanderingTrader(StandInServer server, String id, StandInWorld world) {
        super(server, id, world);
    }

}
