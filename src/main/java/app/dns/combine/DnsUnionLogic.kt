package app.dns.combine

import app.dns.DnsType
import app.dns3.DnsIndex
import app.dns3.HttpDnsResolver
import app.dnshost.ApiRequest
import app.dnshost.DnsRequestConfig
import app.dnshost.DnsServerHostClient
import app.env.DeviceResource
import app.env.DnsConfig
import app.env.RegionConfig
import app.util.HostUtils
import app.util.IpAddressUtils
import app.util.TimeUtils
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import db.DnsDao
import okhttp3.httpdns.IpInfo
import org.json.JSONObject
import zenbelio.DomainUnitLogic
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * HTTP DNS for white-listed hosts. A host's addresses come from memory or the DNS database while
 * some are usable, else from the DNS servers, whose JSON answer {"set", "ttl", "ips": [...]} also
 * gives the host's domain-unit set.
 */
class DnsUnionLogic(
    private val env: RegionConfig,
    private val dnsConfig: DnsConfig,
    val deviceResource: DeviceResource,
    private val dnsDao: DnsDao,
    private val client: DnsServerHostClient?,
    private val statHelper: HttpStatHelper?
) {
    private val units = DomainUnitLogic(dnsConfig, deviceResource, dnsDao, statHelper)
    private val resolver = HttpDnsResolver(dnsConfig, deviceResource, dnsDao)

    private fun carrier() = HostUtils.normalize(deviceResource.deviceInfo.getCarrier())

    /** The host's unit set and its usable addresses (null when there are none). */
    fun resolveIpList(dnsIndex: DnsIndex): Pair<String?, List<IpInfo>?> {
        val host = dnsIndex.host
        if (findAddressInfo(host)?.isAddressAvailable != true) {
            resolveHost(host, cacheFirst = false, forceSync = true, asyncUpdate = true)
        }
        val ips = findAddressInfo(host)?.ipList?.filter { !it.isExpire() && it.failCount == 0 }?.onEach { fillInetAddress(it) }
        return lookupZenbeLioSet(host) to ips?.ifEmpty { null }
    }

    fun findAddressInfo(host: String): AddressInfo? = resolver.resolve(host)

    fun lookupZenbeLioSet(host: String): String? = units.lookup(host)

    /** Keeps the host's set; with [expire] it lasts until [timestamp], else for good. */
    fun updateZenbeLioSet(host: String, set: String, timestamp: Long, type: String, expire: Boolean): Boolean =
        units.update(host, set, if (expire) timestamp else Long.MAX_VALUE, type)

    fun resolveHost(host: String, cacheFirst: Boolean, forceSync: Boolean, asyncUpdate: Boolean): Boolean =
        resolveAddress(findAddressInfo(host) ?: AddressInfo(host, DnsType.TYPE_HTTP.value, carrier()), cacheFirst, forceSync, asyncUpdate)

    /**
     * Asks the DNS servers for the host's addresses, unless [cacheFirst] and some are usable.
     * Without [forceSync] the question goes to the IO executor and the answer is whether usable
     * addresses are known now. With [asyncUpdate] the database is written on the IO executor.
     */
    fun resolveAddress(info: AddressInfo, cacheFirst: Boolean, forceSync: Boolean, asyncUpdate: Boolean): Boolean {
        if (cacheFirst && info.isAddressAvailable) return true
        if (!forceSync) {
            deviceResource.ioExecutor.execute { query(info.host, asyncUpdate) }
            return info.isAddressAvailable
        }
        return query(info.host, asyncUpdate)
    }

    private fun query(host: String, asyncUpdate: Boolean): Boolean {
        val request = ApiRequest<AddressInfo?>(DnsRequestConfig.UrlKeys.instance.dnsUrl(), true)
            .setConverter { if (it.isSuccess) parse(host, it.data) else null }
        request.setValidator { it != null && it.ipList.isNotEmpty() }
        request.addParam("dn", host)
        lookupZenbeLioSet(host)?.takeIf { dnsConfig.zenbeLioEnabled && it != DomainUnitLogic.specialNullSet }
            ?.let { request.addParam("set", it) }
        val result = client?.requestWithFallback(request)?.takeIf { it.ipList.isNotEmpty() }
        statHelper?.reportHttpDns(result != null, request.path, host, env.region,
            deviceResource.deviceInfo.getDeviceId(), dnsConfig.idHash, result?.toString())
        if (result == null) return false
        if (asyncUpdate) deviceResource.ioExecutor.execute { dnsDao.updateAddressInfo(result) } else dnsDao.updateAddressInfo(result)
        resolver.lazyCache.createStore().put(resolver.buildCacheKey(host, deviceResource.deviceInfo.getCarrier()), listOf(result))
        return true
    }

    private fun parse(host: String, body: String?): AddressInfo? = try {
        val json = JSONObject(body ?: "")
        val ttl = json.getInt("ttl")
        val set = json.optString("set").ifEmpty { DomainUnitLogic.specialNullSet }
        units.update(host, set, TimeUtils.now() + ttl * 1000L, DnsType.TYPE_HTTP.value.toString())
        AddressInfo(host, DnsType.TYPE_HTTP.value, carrier()).apply {
            val ips = json.getJSONArray("ips")
            for (i in 0 until ips.length()) {
                ipList.add(IpInfo(host, dnsType, ttl, carrier, ips.getString(i), zenbeLioSet = set))
            }
        }
    } catch (e: Exception) {
        deviceResource.logger.warning(TAG, "bad dns answer for $host: $e")
        null
    }

    private fun fillInetAddress(ip: IpInfo) {
        if (ip.inetAddressList != null || !IpAddressUtils.isIp(ip.ip)) return
        ip.inetAddress = InetAddress.getByAddress(ip.host, IpAddressUtils.ipToBytes(ip.ip))
        ip.inetAddressList = CopyOnWriteArrayList(listOf(ip.inetAddress))
    }

    companion object {
        private const val TAG = "DnsUnionLogic"
    }
}
