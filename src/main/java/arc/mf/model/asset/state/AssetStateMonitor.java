/*
 * Monitor handle for one asset that can also fetch the asset's current state.
 */
package arc.mf.model.asset.state;

import arc.mf.client.future.Future;
import arc.mf.client.util.StateMonitor;
import arc.mf.model.asset.Asset;

public interface AssetStateMonitor extends StateMonitor {

    public Future<Asset> current() throws Throwable;

}
