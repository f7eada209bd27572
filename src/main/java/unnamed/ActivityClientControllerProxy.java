/*
 * An empty class whose annotations name the targeted platform interface and its shared handler.
 */
package unnamed;

import com.zenvolix.lib.system.proxy.FActivityCommon;

@ClassNameTarget("android.app.IActivityClientController")
@ProxyFor(FActivityCommon.class)
public final class ActivityClientControllerProxy extends BaseMethodProxy {

}
