/*
 * Lets the rest of the chain resolve first, then chooses an address policy from the host's
 * strategy. It shuffles the entries by weight and keeps only the addresses the policy selects in
 * each entry. The rebuilt response carries the status code, the policy as payload and the filtered
 * entries. The code is 100 unless the strategy is empty, nothing resolves, or filtering leaves no
 * entry; then it is fallbackCode.
 */
package app.dns.ipswitch

import app.dns.DnsResponse
import app.dns.ipsort.IpSelectionPolicy
import app.dns2.Interceptor
import app.util.ListUtils
import cache.HttpLogger
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList

class StrategyInterceptor(val ipSwitcherCenter: IpSwitcherCenter,
                          val logger: HttpLogger?) : Interceptor {

    private val tag = "StrategyInterceptor"

    private val fallbackCode = 120

    @Throws(UnknownHostException::class)
    override fun intercept(chain: Interceptor.Chain): DnsResponse {
        val httpRequest = chain.request()
        // Resolution runs before any strategy logic, so strategy and weights only reshape the
        // result.
        val dnsResult = chain.proceed(httpRequest)
        val hostName = httpRequest.dnsIndex.host

        val strategy = ipSwitcherCenter.getStrategy(hostName)
        var statusCode = 100
        // An empty strategy still goes to the selector; only the code, report and log mark it as
        // unknown.
        if (strategy.isEmpty()) {
            statusCode = fallbackCode
            ipSwitcherCenter.statReporter?.reportEvent("strategy_unknown",
                    "host" to hostName, "strategy" to strategy)
        }
        val dnsStrategy = IpSelectionPolicy.Selector.select(strategy)
        logger?.info(tag,
                "the strategy of host $hostName is $strategy " +
                        (if (statusCode == fallbackCode) ",strategy miss match" else " "))

        val inetAddressList: List<IpInfo>? = dnsResult.ipInfoList
        // A null or empty list skips the shuffle; filtering then yields nothing, so
        // "strategy_missed" is reported as well.
        if (inetAddressList.isNullOrEmpty()) {
            statusCode = fallbackCode
            logger?.info(tag, "unavailable host:$hostName, cannot get any ip address")
        } else {
            logger?.info(tag, "before random weight: $inetAddressList")
            ListUtils.randomWeighted(inetAddressList) { ip ->
                ipSwitcherCenter.getHostWeight(ip)
            }
            logger?.info(tag, "after random weight: $inetAddressList")
        }
        // A null list counts as empty; toMutableList gives the builder a fresh list.
        val ipInfoList = filterByStrategy(inetAddressList ?: emptyList(), dnsStrategy).toMutableList()
        if (ipInfoList.isEmpty()) {
            // No available or strategy missed.
            statusCode = fallbackCode
            logger?.info(tag, "unavailable host:$hostName, cannot get any ip address")
            ipSwitcherCenter.statReporter?.reportEvent("strategy_missed",
                    "host" to hostName, "strategy" to strategy)
        }

        return dnsResult.toBuilder()
            .setCode(statusCode)
            .setPayload(dnsStrategy)
            .setIpInfoListOrEmpty(ipInfoList)
            .build()
    }

    /**
     * Runs the policy over each entry's address list and keeps a copy only when something is
     * selected; null lists are dropped. For example, [v6, v4] under Ipv4Filter becomes a copy
     * holding [v4], with v4 as its chosen address.
     */
    private fun filterByStrategy(
            ipInfoList: List<IpInfo>,
            dnsStrategy: IpSelectionPolicy
    ): List<IpInfo> {
        val filteredIpInfoList = mutableListOf<IpInfo>()
        ipInfoList.forEach { ipInfo ->
            val addressList = ipInfo.inetAddressList
            addressList?.let {
                val address = dnsStrategy.selectAddresses(it)
                if (address.isNotEmpty()) {
                    // Changes go to a copy, so the entries of the response from proceed stay
                    // untouched.
                    val updatedIpInfo = copyIpInfo(ipInfo)
                    updatedIpInfo.inetAddressList = CopyOnWriteArrayList(address)
                    updatedIpInfo.inetAddress = address.first()
                    filteredIpInfoList.add(updatedIpInfo)
                }
            }
        }
        return filteredIpInfoList
    }

    /**
     * Copies the listed fields into a new IpInfo; filterByStrategy then sets the address list and
     * the chosen address.
     */
    private fun copyIpInfo(originalIpInfo: IpInfo): IpInfo {
        return IpInfo(originalIpInfo.host,
            originalIpInfo.dnsType,
            originalIpInfo.ttl,
            originalIpInfo.carrier,
            originalIpInfo.ip,
            originalIpInfo.port,
            originalIpInfo.weight,
            originalIpInfo.zenbeLioSet,
            originalIpInfo.failCount,
            originalIpInfo.failTime,
            originalIpInfo.failMsg,
            originalIpInfo.expire)
    }
}
