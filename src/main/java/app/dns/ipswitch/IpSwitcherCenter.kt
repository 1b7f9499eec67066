/*
 * Connects a per-product host configuration store to a HeyCenter. init subscribes to call events,
 * loads stored strategies and publishes the store. The StrategyInterceptor added by
 * registerInterceptors reads strategies and weights back through getStrategy and getHostWeight.
 * Reported connection failures mark the address in that store. Until init runs, both lookups
 * return their defaults.
 */
package app.dns.ipswitch

import app.hostconfig.HostConfigRegistry
import app.support.EventReporter
import app.support.Taggable
import cache.CallEvent
import com.heytap.nearx.tangramconfig.g_2
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import java.net.InetSocketAddress

class IpSwitcherCenter : EventReporter, IpSwitcherModule {

    @Volatile
    var statReporter: StatReporter? = null
        private set

    /**
     * Null until init; volatile so that lookups and failure reports on other threads see the store
     * once it is set.
     */
    @Volatile
    private var statusCache: IpSwitcherModule.IpStatusCache? = null

    override fun init(cloudConfigCtrl: g_2, heytapCenter: HeyCenter, productId: String) {
        heytapCenter.registerEvent(this)
        val strategyManager = HostConfigRegistry.getOrCreate(productId, heytapCenter, cloudConfigCtrl)
        strategyManager.loadStrategiesFromDb()
        // Published only after loadStrategiesFromDb returns, so readers of this field never get
        // the store before that load.
        statusCache = strategyManager
        val statCallback: StatisticCallback? = heytapCenter.getComponent(StatisticCallback::class.java)
        statReporter = StatReporter(heytapCenter.context, HttpStatHelper.APP_CODE, statCallback, heytapCenter.logger)
    }

    override fun registerInterceptors(heytapCenter: HeyCenter) {
        val strategyInterceptor = StrategyInterceptor(this, heytapCenter.logger)
        heytapCenter.addLookupInterceptors(strategyInterceptor)
    }

    override fun report(event: CallEvent, call: Taggable, vararg obj: Any) {
        when (event) {
            CallEvent.CONNECTION_FAILED -> {
                // Only a first argument that is an InetSocketAddress is handled. An unresolved
                // address passes an empty key to markFailed, and getHostName may do a reverse
                // lookup.
                if (obj.isNotEmpty() && obj[0] is InetSocketAddress) {
                    val address = obj[0] as InetSocketAddress
                    val hostAddress = address.address?.hostAddress ?: ""
                    statusCache?.markFailed(hostAddress)
                    statReporter?.reportEvent("10002",
                            "host" to (address.address?.hostName ?: ""),
                            "address" to hostAddress)
                }
            }
            else -> {
            }
        }
    }

    fun getStrategy(hostName: String): String {
        // Gives "default" only before init; the store's answer is returned as is, including an
        // empty string.
        return statusCache?.getStrategy(hostName, false) ?: "default"
    }

    fun getHostWeight(address: String): Int {
        // An empty address gets weight 0 without asking the store.
        if (address.isEmpty()) {
            return 0
        }
        return statusCache?.getWeight(address) ?: 0
    }
}
