/*
 * Connects white-list and union DNS resolution to a HeyCenter instance, and feeds connection
 * outcomes back into cached IP state. The constructor builds the shared device resource, the
 * server host manager and the white-list logic, and registers lookup interceptors. The union
 * logic, route data and resolver are created only when HTTP DNS or allnet DNS is enabled. Per-URL
 * request headers (TAP-SET, GSLB headers, Route-Data) are added on the way out, and TAP-GSLB and
 * TAP-GSLB-KEY response headers are handled on the way back. Whenever the union logic is absent,
 * the refresh methods return false.
 */
package db

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import app.dns.DnsType
import app.dns.combine.DnsCombineInterceptor
import app.dns.combine.DnsUnionLogic
import app.dns.resolver.AllnetDnsConfig
import app.dns.resolver.HttpDnsLogic
import app.dns.whitelist.DomainWhiteInterceptor
import app.dns.whitelist.WhiteDnsLogic
import app.dns3.HttpDnsResolver
import app.dnshost.DnsServerHostClient
import app.dnshost.ServerHostManager
import app.dnshost.ServerHostProvider
import app.env.DeviceResource
import app.env.DnsConfig
import app.env.RegionConfig
import app.httpdns.gslb.GslbCommandHandler
import app.support.EnvironmentInfo
import app.support.HostParser
import app.support.EventLogger
import app.support.RequestHeaderProvider
import app.support.ResponseHeaderHandler
import app.trace.RequestInterceptor
import app.util.normalizeHost
import app.util.now
import cache.CacheFactory
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import zenbelio.DomainUnitLogic
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ExecutorService

/**
 * Implements EventLogger, so the lookup stack reports connection results and per-request outcomes
 * to logEvent and logRequest here.
 */
internal class GslbDnsManager(
    val heyCenter: HeyCenter,
    private val envVar: RegionConfig,
    val httpDnsConfig: DnsConfig,
    val allnetDnsConfig: AllnetDnsConfig,
    val dnsDao: DnsDao,
    val spConfig: SharedPreferences,
    private val traceInterceptor: RequestInterceptor?,
    val ioExecutor: ExecutorService?,
) : EventLogger {
    /**
     * Shared by every logic object built below; it supplies the IO executor, the logger, the
     * device info and the preferences.
     */
    val dnsCore: DeviceResource
    /**
     * Assigned once in init, so it is non-null after construction even though the type is
     * nullable.
     */
    var serverHostManager: ServerHostManager? = null
        private set

    val whiteDnsLogic: WhiteDnsLogic

    private var unionLogic: DnsUnionLogic? = null
    private var routeDataManager: DomainUnitLogic? = null
    private var ipCacheManager: HttpDnsResolver? = null

    init {
        // The !! throws if no EnvironmentInfo component is registered, so it must be registered
        // before this manager is constructed.
        val info = heyCenter.getComponent(EnvironmentInfo::class.java)!!
        val stat = heyCenter.getComponent(HttpStatHelper::class.java)

        // Uses the injected executor when given; otherwise it falls back to HeyCenter's shared IO
        // pool, as the allnet setup below also does.
        dnsCore = DeviceResource(
            heyCenter.context,
            heyCenter.logger,
            spConfig,
            info,
            ioExecutor ?: HeyCenter.getIOExcPool()
        )

        serverHostManager = ServerHostManager(envVar, httpDnsConfig, dnsCore, dnsDao, stat)

        // Built on first use and then shared, so the white-list logic and the union logic get the
        // same DNS server client.
        val dnsServerClient by lazy {
            DnsServerHostClient(
                envVar, dnsCore.logger,
                traceInterceptor,
                ServerHostProvider.create(envVar, serverHostManager),
                dnsCore
            )
        }

        whiteDnsLogic = WhiteDnsLogic(
            envVar, httpDnsConfig, dnsCore, dnsDao,
            dnsServerClient, stat
        )

        // The inner white list is applied on the IO executor, so it may not be in place yet when
        // the constructor returns.
        dnsCore.ioExecutor.execute {
            whiteDnsLogic.setInnerWhiteList(httpDnsConfig.innerList)
        }
        // The white-list interceptor is registered before the combine interceptor added in the
        // enabled-DNS branch below.
        heyCenter.addLookupInterceptors(
            DomainWhiteInterceptor(
                whiteDnsLogic,
                heyCenter.logger
            )
        )

        // When neither DNS mode is enabled, unionLogic stays null, so the refresh methods return
        // false and logEvent has no union entry to find.
        if (httpDnsConfig.enableHttpDns || allnetDnsConfig.enable) {
            val union = DnsUnionLogic(envVar, httpDnsConfig, dnsCore, dnsDao, dnsServerClient, stat)
            // The region is pushed to HttpDnsLogic before the combine interceptor that uses the
            // union logic is registered.
            HttpDnsLogic.updateRegion(envVar.region)

            heyCenter.addLookupInterceptors(
                DnsCombineInterceptor(
                    union, heyCenter.logger,
                    httpDnsConfig.enableHttpDns, allnetDnsConfig.enable, allnetDnsConfig.extDnsCallback
                )
            )

            unionLogic = union
            routeDataManager = DomainUnitLogic(
                httpDnsConfig, dnsCore, dnsDao, stat
            )
            ipCacheManager = HttpDnsResolver(httpDnsConfig, dnsCore, dnsDao)
        }

        // The allnet instance uses allnet's own region, appId and secret, not the region from the
        // HTTP DNS config.
        if (allnetDnsConfig.enable) {
            HttpDnsLogic.getOrCreate(
                dnsCore.context,
                allnetDnsConfig.region,
                allnetDnsConfig.appId,
                allnetDnsConfig.appSecret,
                ioExecutor ?: HeyCenter.getIOExcPool(),
                dnsCore
            )
        }

        // Both header hooks are registered whether or not either DNS mode is enabled.
        heyCenter.addRequestHeaderHandle(object : RequestHeaderProvider {
            override fun addRequestHeader(url: String): Map<String, String> {
                return buildRequestHeaders(url)
            }
        })
        heyCenter.addResponseHeaderInterceptors(object : ResponseHeaderHandler {
            override fun handleRspHeader(url: String, headerGet: (String) -> String?) {
                applyGslbHeaders(url, headerGet)
            }
        })
    }

    /**
     * This property is initialised after the init block, because it is declared after it; the
     * header hooks registered there read headerHelper only when they are called.
     */
    private val lazyDnsHeaders = lazy { GslbCommandHandler(this) }
    val headerHelper get() = lazyDnsHeaders.value

    override fun logEvent(
        host: String,
        port: Int?,
        connIp: String,
        success: Boolean,
        errorMsg: String
    ) {
        // Outcomes for hosts outside the white-list cache are dropped.
        if (!isWhiteHost(host)) return

        // Falls back to a fresh entry keyed on the carrier when there is no union or no cached
        // entry for the host.
        val infoCur = unionLogic?.findAddressInfo(host)
            ?: AddressInfo(host, DnsType.TYPE_HTTP.code, dnsCore.deviceInfo.getCarrier()
                .normalizeHost())

        // The carrier match below is case-sensitive.
        val carrier = dnsCore.deviceInfo.getCarrier()
        val unitSet = unionLogic?.lookupZenbeLioSet(host).normalizeHost()

        val mHitList = infoCur.ipList.filter {
            it.carrier.equals(carrier, ignoreCase = false) &&
                it.inetAddressList?.map { i -> i.hostAddress }?.contains(connIp) == true
        }

        // A null port keeps every hit; otherwise only entries on that exact port stay.
        val mInfoList = mHitList
            .filter { port == null || port == it.port }

        val listUpIp = arrayListOf<IpInfo>()
        // On success, latelyIp is set for each match, but an entry is persisted only if
        // markSuccess returns true. On failure, every match is marked with a count of 1, the
        // current time and the message, and is always persisted.
        mInfoList.forEach { info ->
            if (success) {
                infoCur.latelyIp = info
                if (info.markSuccess()) {
                    listUpIp.add(info)
                    dnsCore.logger.info("HttpDnsCore", "mark ip success:$info")
                }
            } else {
                info.markFailed(1, now(), errorMsg)
                dnsCore.logger.debug("HttpDnsCore", "mark IP failed:$info")
                listUpIp.add(info)
            }
        }
        // This runs even when listUpIp is empty.
        dnsDao.updateIpInfo(listUpIp)

        // The check runs after the marks above, so a failure that leaves no available address
        // triggers a non-cache-first re-resolve.
        dnsCore.ioExecutor.execute {
            if (infoCur.isAddressAvailable.not() && success.not()) {
                dnsCore.logger.debug("HttpDnsCore", "refresh dns dnSet $unitSet for has not available ip info")
                // With zenbeLio enabled, a host with no cached set is not re-resolved.
                if (httpDnsConfig.zenbeLioEnabled && unitSet.isEmpty()) return@execute
                unionLogic?.resolveAddress(infoCur, false, forceSync = false, asyncUpdate = false)
            }
        }
    }

    override fun logRequest(
        url: String,
        ip: String,
        type: Int,
        cached: Boolean,
        success: Boolean,
        error: String
    ) {
        // Reports of any other DNS type are ignored.
        if (type == DnsType.TYPE_HTTP_ALLNET.code) {
            val report = RequestReport()
            report.success = success
            report.cached = cached
            report.errorMsg = error
            // The report is built for every allnet-type call but is delivered only while allnet is
            // enabled.
            if (allnetDnsConfig.enable)
                HttpDnsLogic.notifyResult(allnetDnsConfig.extDnsCallback, url, ip, report)
        }
    }

    fun applyGslbHeaders(
        url: String,
        headerGet: (String) -> String?
    ) {
        // Each header is acted on only when present, so a response without either header changes
        // nothing.
        headerGet.invoke("TAP-GSLB")?.run {
            headerHelper.dispatchCommand(url, this)
        }
        headerGet.invoke("TAP-GSLB-KEY")?.run {
            dnsCore.saveGslbKey(this)
        }
    }

    fun tryRefreshHost(
        host: String,
        zenbeLioSet: String,
        timestamp: Long,
        type: String,
        expire: Boolean
    ): Boolean {
        // A synchronous, non-cache-first resolve happens only when updateZenbeLioSet accepts the
        // new set.
        if (unionLogic?.updateZenbeLioSet(host, zenbeLioSet, timestamp, type, expire) == true) {
            return unionLogic?.resolveHost(host, false, forceSync = true, asyncUpdate = false)
                ?: false
        }
        return false
    }

    fun refreshHost(host: String, syncQuery: Boolean): Boolean {
        // In sync mode the resolve result is returned. In async mode the resolve is queued and
        // false is returned at once, whatever the outcome.
        if (syncQuery) {
            return unionLogic?.resolveHost(
                host,
                cacheFirst = false,
                forceSync = true,
                asyncUpdate = true
            )
                ?: false
        } else {
            val union = unionLogic
            if (union != null) {
                dnsCore.ioExecutor.execute {
                    union.resolveHost(
                        host,
                        cacheFirst = false,
                        forceSync = true,
                        asyncUpdate = true
                    )
                }
            }
            return false
        }
    }

    fun runRouteCheck(force: Boolean, syncQuery: Boolean): Boolean {
        // Yields resendWhiteList's result when forced or when the pull has expired, and false
        // otherwise.
        val action = {
            if (force || whiteDnsLogic.isPullExpired()) {
                whiteDnsLogic.resendWhiteList()
            } else {
                false
            }
        }
        return if (syncQuery) {
            action()
        } else {
            // Async mode discards the action's result and reports false.
            dnsCore.ioExecutor.execute { action() }
            false
        }
    }

    fun flushCache() {
        whiteDnsLogic.refreshWhiteListIfNeeded()
    }

    fun buildRequestHeaders(url: String): Map<String, String> {
        val hostEx = Uri.parse(url).host
        // URLs without a host get no extra headers.
        if (hostEx.isNullOrEmpty()) return emptyMap()
        val result = mutableMapOf<String, String>()
        // Hosts flagged for local DNS get no TAP-SET. All others get TAP-SET, left empty when no
        // route is cached or the route equals DomainUnitLogic.specialNullSet.
        if (!isForceLocalDns(hostEx)) {
            result["TAP-SET"] = ""

            val zenbeLioSet = getCachedRoute(hostEx)
            if (zenbeLioSet != null && zenbeLioSet != DomainUnitLogic.specialNullSet) {
                result["TAP-SET"] = zenbeLioSet
            }
        }

        result.putAll(headerHelper.buildGslbHeaders(hostEx))
        // Route-Data is added for every URL that has a host, including forced-local ones.
        result["Route-Data"] = buildRouteData()
        return result
    }

    fun refreshHostCache(host: String, force: Boolean): Boolean {
        // Unlike refreshHost, the caller chooses forceSync and asyncUpdate is off.
        return unionLogic?.resolveHost(host, false, forceSync = force, asyncUpdate = false) ?: false
    }

    fun getCachedRoute(host: String): String? {
        return unionLogic?.lookupZenbeLioSet(host)
    }

    fun isWhiteHost(host: String): Boolean {
        return whiteDnsLogic.isHostCached(host)
    }

    private fun isForceLocalDns(host: String): Boolean {
        // The flag is stored per host under a key built from the host name, and it defaults to
        // false when absent.
        return dnsCore.spConfig.getBoolean("gslb_force_local_dns_$host", false)
    }

    // Fields are joined with \u0001 and sent Base64-encoded
    private fun buildRouteData(): String {
        // The fields are a leading 1, then device id, app version, model, brand, region and
        // idHash, seven in all.
        val value = buildString {
            append("1")
            append("\u0001")
            append(dnsCore.deviceInfo.getDeviceId())
            append("\u0001")
            append(httpDnsConfig.appVersion)
            append("\u0001")
            append(dnsCore.deviceInfo.getModel())
            append("\u0001")
            append(dnsCore.deviceInfo.getBrand())
            append("\u0001")
            append(httpDnsConfig.region)
            append("\u0001")
            append(httpDnsConfig.idHash)
        }.toByteArray()
        // NO_WRAP keeps the encoded value on one line, as a header value needs.
        return Base64.encode(value, Base64.NO_WRAP).toString(Charsets.UTF_8)
    }

    override fun addWhiteHost(host: String) {
        whiteDnsLogic.addWhiteHost(host)
    }

    override fun getLevel(host: String): Int {
        // Returns 0 when both modes are off. White hosts with HTTP DNS on return 1, IP literals
        // return 0, and remaining hosts return the allnet status code when allnet is on, otherwise
        // 0.
        if (!(httpDnsConfig.enableHttpDns || allnetDnsConfig.enable)) return 0
        val hostParser = HeyCenter.getService(HostParser::class.java)
        return if (httpDnsConfig.enableHttpDns && isWhiteHost(host)) {
            1
        } else if (hostParser?.verifyAsIpAddress(host) == true) {
            0
        } else if (allnetDnsConfig.enable) {
            HttpDnsLogic.getStatusCode()
        } else {
            0
        }
    }

    companion object {
        /**
         * One CacheFactory is shared by all callers in the process.
         */
        @Volatile
        private var instance: CacheFactory<String>? = null

        /**
         * Double-checked locking with the volatile field creates the factory once; only the first
         * call's executor is used, and later executor arguments are ignored.
         */
        fun getOrCreateInstance(executor: ExecutorService): CacheFactory<String>? {
            if (instance == null) {
                synchronized(GslbDnsManager::class.java) {
                    if (instance == null) {
                        instance = CacheFactory.createWithExecutor(executor)
                    }
                }
            }
            return instance
        }
    }

}
