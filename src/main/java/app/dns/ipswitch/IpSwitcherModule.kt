/*
 * init prepares the module for a product, and registerInterceptors adds its lookup hooks.
 * IpStatusCache stores per-host strategies, failure marks and address weights. create returns an
 * IpSwitcherCenter.
 */
package app.dns.ipswitch

import com.heytap.nearx.tangramconfig.g_2
import com.heytap.nearx.taphttp.core.HeyCenter

interface IpSwitcherModule {

    fun init(cloudConfigCtrl: g_2, heytapCenter: HeyCenter, productId: String)

    fun registerInterceptors(heytapCenter: HeyCenter)

    interface IpStatusCache {
        fun getStrategy(host: String, skipEmptyAddress: Boolean): String
        fun markFailed(address: String)

        fun getWeight(address: String): Int
    }

    companion object Factory {
        fun create(): IpSwitcherModule = IpSwitcherCenter()
    }
}
