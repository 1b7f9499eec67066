/*
 * Routes host lookups to per-host DnsResolver caches, but only when the region config reports
 * China and the shared enabled flag is on, and posts request results to listeners on an executor.
 * One instance lives in the companion object. getOrCreate builds it under a class lock, and until
 * then lookupIps, notifyResult and getStatusCode return null or 0, or do nothing. For each lookup
 * a resolver is fetched or created in a concurrent map and asked for an IpInfo list. The resolver
 * is then dropped from the map once it has no pending requests, and each returned entry gets its
 * InetAddress built from its ip string.
 */
package app.dns.resolver

import android.content.Context
import app.env.ApiEnv
import app.env.DeviceResource
import app.env.RegionConfig
import cache.HttpLogger
import db.DnsDao
import db.RequestReport
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import okhttp3.httpdns.IpInfo
import app.util.HostUtils
import app.util.IpAddressUtils

/**
 * httpDNS核心数据流管理
 */
class HttpDnsLogic(
    private val envVariant: RegionConfig,
    private val httpDnsDao: DnsDao,
    val deviceResource: DeviceResource,
    private val allnetDnsConfig: AllnetDnsConfig
) {
    /**
     * Callbacks receive the application context derived from deviceResource, read only on first
     * use.
     */
    private val appContext: Context by lazy {
        deviceResource.context.applicationContext
    }

    private val logger: HttpLogger by lazy {
        deviceResource.logger
    }

    private val executor: ExecutorService by lazy {
        deviceResource.ioExecutor
    }

    /**
     * One DnsResolver per host, shared by concurrent lookups; an entry is removed after any lookup
     * that leaves its resolver idle.
     */
    private val subCaches = ConcurrentHashMap<String, DnsResolver>()

    init {
        // Construction throws IllegalArgumentException when either credential is empty, so
        // AllnetDnsConfig's empty defaults never reach a lookup.
        require(allnetDnsConfig.appId.isNotEmpty()) { "appId cannot be null" }
        require(allnetDnsConfig.appSecret.isNotEmpty()) { "appSecret cannot be null" }
        logger.debug(TAG, "init. appId:${allnetDnsConfig.appId}")
    }

    // 创建时读取一次的环境开关
    private val isChinaEnv: Boolean = envVariant.isChina

    /**
     * 解析host对应的ip信息
     */
    private fun resolveIps(host: String, url: String, isCallback: Boolean): List<IpInfo>? {
        if (!isChinaEnv) {
            return null
        }
        if (host.isEmpty()) {
            logger.warning(TAG, "ignore empty host. url:$url")
            return null
        }
        if (!enabled) {
            logger.debug(TAG, "allnet global disabled. ignore host:$host")
            return null
        }
        // 域名是ip，则不使用本地Dns服务代理
        if (IpAddressUtils.isIp(host)) {
            logger.warning(TAG, "ignore ip. host($host)")
            return null
        }
        // Entries whose ip is neither IPv4 nor IPv6, or whose conversion fails, are still returned
        // without a newly set address.
        return resolveViaCache(host, url, isCallback)?.onEach { dns ->
            fillInetAddress(dns)
        }?.also {
            // An empty list is returned silently.
            if (it.size > 0) logger.info(TAG, "lookup ext dns $it")
        }
    }

    /**
     * 任务结果回调
     */
    private fun dispatchCallback(callback: DnsListener?, url: String, ip: String, result: RequestReport) {
        // Results outside China or for an empty url are dropped before reaching the executor.
        if (!isChinaEnv || url.isEmpty()) return
        postCallback(callback, url, ip, result)
    }

    /**
     * 填充IpInfo的InetAddress信息
     */
    private fun fillInetAddress(dns: IpInfo) {
        try {
            var inetAddresses: CopyOnWriteArrayList<InetAddress>
            // IPv6 goes through getByAddress with the host name attached, so no lookup happens;
            // IPv4 goes through getByName, which parses a literal address without a DNS query.
            if (IpAddressUtils.isIpv6(dns.ip)) {
                val address = InetAddress.getByAddress(dns.host, IpAddressUtils.ipToBytes(dns.ip))
                dns.inetAddress = address
                inetAddresses = CopyOnWriteArrayList(listOf(address))
            } else if (IpAddressUtils.isIpv4(dns.ip)) {
                val address =
                    InetAddress.getByName(dns.ip)
                dns.inetAddress = address
                inetAddresses = CopyOnWriteArrayList(listOf(address))
            } else {
                return
            }
            // Reached only when one branch built an address; the list holds just that one.
            dns.inetAddressList = inetAddresses
        } catch (e: UnknownHostException) {
            val msg = "create inetAddress fail ${dns.ip}"
            logger.error(TAG, msg)
        }
    }

    /**
     * 通过指定域名的子缓存解析
     */
    private fun resolveViaCache(
        host: String,
        url: String,
        isCallback: Boolean
    ): List<IpInfo>? {
        // Checks the shared flag again in case it changed after resolveIps checked it.
        if (!enabled) return null // 全局禁用状态，不做处理
        val cache: DnsResolver
        val exist = subCaches[host]
        if (exist != null) {
            cache = exist
            logger.debug(TAG, "get exist sub($host)")
        } else {
            val created = DnsResolver(host, envVariant, deviceResource, httpDnsDao)
            // putIfAbsent settles a race: if another thread inserted first, its resolver is used
            // and the one just built is discarded.
            cache = subCaches.putIfAbsent(host, created) ?: created
            logger.debug(TAG, "create sub($host)")
        }
        // The credentials are passed on every lookup; the result is returned unchanged after the
        // cleanup below.
        return cache.lookup(
            url,
            isCallback,
            allnetDnsConfig.appId,
            allnetDnsConfig.appSecret
        ).also { _ ->
            // 没有待处理的请求，当前缓存可以释放
            if (!cache.hasPendingRequests()) {
                // 释放缓存
                cache.clearCache()
                // The two-argument remove deletes only if the map still holds this same resolver,
                // so one inserted later by another thread is kept.
                subCaches.remove(host, cache)
                logger.debug(TAG, "sub ($host) cache release")
            } else {
                logger.debug(TAG, "sub($host) still in the cache")
            }
        }
    }

    /**
     * 在线程池中分发回调数据
     */
    private fun postCallback(
        callback: DnsListener?,
        url: String,
        ip: String,
        result: RequestReport
    ) {
        // Listeners run on the io executor, not the caller's thread. The per-call listener goes
        // first, then globalCallback, and errorMsg passes through HostUtils.orEmpty.
        executor.execute {
            callback?.onDnsUpdate(
                appContext,
                url,
                ip,
                result.success,
                result.cached,
                HostUtils.orEmpty(
                    result.errorMsg
                )
            )
            // Gets the same arguments; if it is the same object as callback, it is called twice.
            globalCallback?.onDnsUpdate(
                appContext,
                url,
                ip,
                result.success,
                result.cached,
                HostUtils.orEmpty(
                    result.errorMsg
                )
            )
        }
    }

    /**
     * Returns 1 only when the region is China and enabled is true, otherwise 0.
     */
    private fun computeStatus(): Int {
        if (!isChinaEnv) {
            return 0
        }
        if (!enabled) {
            return 0
        }
        return 1
    }

    companion object {

        private const val TAG = "AllnetHttpDnsLogic"

        private var region: String = ""

        /**
         * Shared by every instance; when false, lookups return null and the status is 0.
         */
        private var enabled = true

        fun getStatusCode(): Int {
            // With no instance yet, a null status is passed to HostUtils.orZero.
            return HostUtils.orZero(instance?.computeStatus())
        }

        /**
         * 获取host的ip信息
         */
        fun lookupIps(host: String, url: String, isCallback: Boolean): List<IpInfo>? {
            // Null until getOrCreate has built the instance.
            return instance?.resolveIps(host, url, isCallback)
        }

        fun getOrCreate(
            context: Context?, region: String, appId: String, appSecret: String,
            executor: ExecutorService, deviceResource: DeviceResource
        ): HttpDnsLogic? {
            // A null context yields null even when an instance already exists.
            if (context == null) return null
            // Later calls with another region or other credentials get the first instance back
            // unchanged.
            return instance ?: synchronized(HttpDnsLogic::class.java) {
                instance ?: run {
                    updateRegion(region)
                    // The region is upper-cased for RegionConfig, e.g. "cn" to "CN", and the
                    // environment is fixed to RELEASE.
                    val regionConfig = RegionConfig(ApiEnv.RELEASE, region.toUpperCase())
                    HttpDnsLogic(
                        regionConfig,
                        DnsDao.initInstance(context),
                        deviceResource,
                        AllnetDnsConfig(true, region, appId, appSecret)
                    ).also { instance = it }
                }
            }
        }

        fun updateRegion(region: String) {
            this.region = region
        }

        /**
         * Written only inside getOrCreate's synchronized block.
         */
        private var instance: HttpDnsLogic? = null

        /**
         * Static listener, consulted by checkHost and notified by every postCallback.
         */
        var globalCallback: DnsListener? = null

        /**
         * 外部代理入口
         */
        fun checkHost(context: Context?, host: String?, port: Int?, url: String?): Boolean {
            // Returns false when no global listener is set.
            return globalCallback?.shouldApplyDns(context, host, port, url) ?: false
        }

        /**
         * 外部任务返回结果
         */
        fun notifyResult(
            callback: DnsListener?, url: String, ip: String,
            result: RequestReport
        ) {
            // Without an instance the result is dropped.
            instance?.dispatchCallback(
                callback, url, ip, result
            )
        }
    }
}
