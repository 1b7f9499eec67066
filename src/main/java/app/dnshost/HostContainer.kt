package app.dnshost

import app.env.RegionConfig
import app.support.HostParser
import app.util.IpAddressUtils
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * The DNS servers to ask, in fallback order: the servers of the dispatcher's list, the
 * dispatcher by its domain ([lastHost]), then the dispatcher's IPs.
 */
class HostContainer(private val env: RegionConfig, private val serverHostManager: ServerHostManager?) {
    val lastHost: String
        get() = DnsRequestConfig.baseUrl(env)

    val hostList: List<ServerHostInfo>
        get() = serverHostManager?.getHostInfoList(lastHost) ?: emptyList()

    val retryIpList: List<String?>
        get() = DnsRequestConfig.retryIps(env)

    /** The base URL of a server and, when it is an IP, the dispatcher's domain for the Host header. */
    fun resolveUrlPair(info: ServerHostInfo): Pair<String, String?>? {
        val host = info.host ?: return null
        val domain = HeyCenter.getService(HostParser::class.java)?.parse(lastHost)?.host
        val address = if (IpAddressUtils.isIpv6(host)) "[$host]" else host
        return "${info.scheme}://$address:${info.port}" to (if (IpAddressUtils.isIp(host)) domain else null)
    }
}

object ServerHostProvider {
    fun create(env: RegionConfig, serverHostManager: ServerHostManager? = null) = HostContainer(env, serverHostManager)
}
