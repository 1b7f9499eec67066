package app.dnshost

import android.text.TextUtils
import app.dns.CacheEntry
import app.env.DeviceResource
import app.env.DnsConfig
import app.env.HostWhiteList
import app.env.RegionConfig
import app.support.AppInfoProvider
import app.support.HttpClient
import app.util.HostUtils
import app.util.TimeUtils
import cache.CacheFactory
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.nearx.tangramconfig.h.c
import com.heytap.nearx.tangramconfig.h.d
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import db.DnsDao
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Resolves the server host list for a host name from a memory cache backed by the database. When
 * entries are stale or missing in China, it starts a background fetch that parses the response and
 * updates the memory cache, the database and a per-host expiry time kept in preferences.
 */
class ServerHostManager(
    private val environment: RegionConfig,
    private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val databaseHelper: DnsDao,
    private val statHelper: HttpStatHelper?
) {

    /**
     * Hosts with a fetch in progress. The set is concurrent, so one add call is enough for
     * requestHostsOnce to check and claim a host across ioExecutor threads.
     */
    private val pendingHosts = CopyOnWriteArraySet<String>()
    /**
     * Read from deviceResource on first use, like the two lazy fields below.
     */
    private val preferences by lazy { deviceResource.spConfig }
    private val logger by lazy { deviceResource.logger }
    private val deviceInfo by lazy { deviceResource.deviceInfo }
    /**
     * Memory cache keyed by host name. The loader in getHostInfoList fills it on a miss, and
     * fetchServerHosts overwrites it after a successful parse.
     */
    private val hostCache: CacheFactory<ServerHostInfo> by lazy { CacheFactory.createDefault() }

    @Throws(IOException::class)
    fun c.executeRequest(): d {
        return (HeyCenter.getService(HttpClient::class.java) as HttpClient).doRequest(this)
    }

    /**
     * Returns null for a null or empty host, when nothing usable is cached in China, or when any
     * selected entry has host "-". Outside China, expired or empty data is returned as is, with no
     * refresh.
     */
    fun getHostInfoList(host: String?): List<ServerHostInfo>? {
        if (host.isNullOrEmpty()) {
            return null
        }

        // memory cache
        val cachedList = hostCache.keyedLoader {
            return@keyedLoader databaseHelper.queryServerListByHost(
                host
            ) ?: emptyList()
        }
            .withKey(host)
            .load()
            .toMutableList()

        var hostInfoList = filterHosts(
            host,
            HostUtils.sanitize(deviceInfo.getCarrier()),
            cachedList
        )

        if (hostInfoList.data != null && hostInfoList.data!!.isNotEmpty()) {
            hostInfoList.data?.map { x -> x.host }?.filterNotNull()
                ?.toList()?.let { HostWhiteList.instance.addAll(it) }
            hostInfoList.data?.filter { x -> x.scheme != "https" }
                ?.map { x -> x.presetHost.replace("http://", "") }?.toList()
                ?.let { HostWhiteList.instance.addAll(it) }
        }

        logger.debug("DnsServerHost.Manager", "get ip list $host from cache:${hostInfoList.data},$hostInfoList");

        // request only in china
        if (hostInfoList.expired || hostInfoList.data.isNullOrEmpty()) {
            if (environment.isChina) {
                refreshHostsIfExpired(host)
                if (hostInfoList.data.isNullOrEmpty()) {
                    return null
                }
            }
        }
        if (hostInfoList.data?.any { x -> x.host == "-" } == true) {
            return null;
        }

        return hostInfoList.data
    }

    /**
     * Splits entries that match host and carrier into unexpired, expired and invalid groups, and
     * removes the invalid ones from the passed list. Null or empty input returns an empty
     * CacheEntry. For example, one unexpired match and two expired matches give data of size 1
     * with expired false.
     */
    fun filterHosts(
        host: String,
        carrier: String?,
        list: MutableList<ServerHostInfo>?
    ): CacheEntry<ServerHostInfo> {
        val cacheEntry = CacheEntry<ServerHostInfo>()
        if (list.isNullOrEmpty()) {
            return cacheEntry
        }

        val validList = mutableListOf<ServerHostInfo>()
        val expiredList = mutableListOf<ServerHostInfo>()
        val invalidList = mutableListOf<ServerHostInfo>()

        list.forEach {
            if (it.isMatched(host, carrier)) {
                if (it.isValid) {
                    if (it.isExpired) {
                        expiredList.add(it)
                    } else {
                        validList.add(it)
                    }
                } else {
                    invalidList.add(it)
                }
            }
        }

        // Removal happens after the loop, because removing inside forEach would change the list
        // while it is being iterated.
        invalidList.forEach {
            list.remove(it)
        }

        // Unexpired entries win. Expired ones are returned, flagged expired, only when no
        // unexpired match exists. Entries not matching host or carrier are dropped.
        if (validList.isNotEmpty()) {
            cacheEntry.data = validList
            cacheEntry.expired = false
        } else {
            cacheEntry.data = expiredList
            cacheEntry.expired = true
        }
        return cacheEntry
    }

    // request once
    fun requestHostsOnce(host: String, carrier: String?) {
        // A host with a fetch already running is skipped. It is removed once fetchServerHosts
        // returns or throws.
        if (!pendingHosts.add(host)) {
            return
        }

        try {
            fetchServerHosts(host, carrier)
        } finally {
            pendingHosts.remove(host)
        }
    }

    /**
     * Does nothing when statHelper is null. It differs from reportSuccess only in the first flag
     * passed to reportHttpDns, and fetchServerHosts calls both with an empty host.
     */
    fun reportFailure(httpStatPath: String, host: String, msg: String?) {
        statHelper?.reportHttpDns(
            false,
            httpStatPath,
            host,
            environment.region,
            deviceResource.deviceInfo.getDeviceId(),
            dnsConfig.idHash,
            msg
        )
    }

    fun reportSuccess(httpStatPath: String, host: String, msg: String?) {
        statHelper?.reportHttpDns(
            true,
            httpStatPath,
            host,
            environment.region,
            deviceResource.deviceInfo.getDeviceId(),
            dnsConfig.idHash,
            msg
        )
    }

    /**
     * The preference "server_host.expired_at" plus the host holds the refresh time in
     * milliseconds. A missing value reads as 0, so the first call always schedules a fetch. The
     * carrier is read on the calling thread, before the task runs.
     */
    fun refreshHostsIfExpired(host: String) {
        val expiredTime =
            preferences.getLong("server_host.expired_at$host", 0)

        if (expiredTime < TimeUtils.nowMillis()) {
            val carrier = deviceInfo.getCarrier()
            // requestHostsOnce drops this task if a fetch for the same host is already running.
            deviceResource.ioExecutor.execute {
                requestHostsOnce(
                    host,
                    carrier
                )
            }
        }
    }

    /**
     * Fetches the host list for the region, parses one entry per line, stores the entries and
     * returns them. It returns null on failure, on an empty body, or when no line parses to a
     * valid entry.
     */
    fun fetchServerHosts(host: String, carrier: String?): List<ServerHostInfo>? {
        val url =
            "${DnsRequestConfig.baseUrl(environment)}${DnsRequestConfig.UrlKeys.path()}?region=${environment.region}";
        val builder = c.a().a(url)
        builder.a(timeoutMillis, timeoutMillis, timeoutMillis)
        builder.a("Connection", "Close")
        builder.a(
            DnsRequestConfig.HeaderKeys.headerName(),
            DnsRequestConfig.HeaderKeys.headerValue()
        )

        builder.a("Package-Name", HeyCenter.getService(AppInfoProvider::class.java)!!.getAppId());
        builder.a("TAP-GSLB-KEY", deviceResource.getGslbKey())
        var r: ApiResponse
        // Starts as the caller's carrier. It is the carrier stored with the parsed entries and
        // passed to updateServerHostList.
        var tapGlbKey: String? = carrier;
        var debugPort: Int? = null;
        // The prefix check ignores case.
        if (host.startsWith("https:", true)) {
            builder.a("forceHttps", "1");
        }

        logger.debug("DnsServerHost.Manager", "request host server. url:$url ,header:${builder.a()}");
        try {
            val response = builder.b().executeRequest()
            var tapGlbKeyNew = response.c()?.get("TAP-GSLB-KEY")
            // The header key replaces carrier only when carrier is "wifi" and the header is
            // non-empty. It is passed to saveGslbKey either way, even when null.
            if (carrier == "wifi" && !TextUtils.isEmpty(tapGlbKeyNew)) {
                tapGlbKey = tapGlbKeyNew
            }

            deviceResource.saveGslbKey(tapGlbKeyNew)

            // A non-numeric httpdns_debug_port value becomes null, so no port override is applied
            // later.
            debugPort = response.c().get("httpdns_debug_port")?.toIntOrNull()
            r = ApiResponse.fromResponse(
                "DnsServerHost.Manager",
                url,
                response,
                true,
                environment,
                logger
            )
        } catch (exception: Exception) {
            // Any exception becomes an ApiResponse built from the exception text, so the failure
            // report and logging below still run.
            logger.error("DnsServerHost.Client", "request server ip failed", exception);
            r = ApiResponse(null, false, null, exception.toString());
        }

        val httpStatPath = DnsRequestConfig.UrlKeys.path();
        if (r.isSuccess) {
            reportSuccess(httpStatPath, "", HostUtils.sanitize(r.message));
            if (!r.data.isNullOrEmpty()) {
                var minExpireTime = Long.MAX_VALUE;
                var now = TimeUtils.nowMillis()
                // A provisional expiry five minutes ahead is written before parsing. For example,
                // now at 1,000,000 ms stores 1,300,000, so if no line parses,
                // refreshHostsIfExpired waits five minutes before fetching again.
                preferences.edit().putLong(
                    "server_host.expired_at$host",
                    now + 5 * 60 * 1000
                ).apply()
                val resultList = ArrayList<ServerHostInfo>();
                // Splits on LF or CRLF. Each line is parsed on its own, and lines that are invalid
                // or unparsable are skipped.
                r.data.split("\\r?\\n".toRegex()).forEach { line ->
                    var info = parseHostInfo(host, HostUtils.sanitize(tapGlbKey), line)
                    if (info != null && info.isValid) {
                        // The debug port overrides the parsed port only in non-release
                        // environments.
                        if (!environment.isRelease && debugPort != null) {
                            info.port = HostUtils.toPort(debugPort);
                        }
                        resultList.add(info)
                        // The comparison uses the raw expiredAt, but the value kept is the one
                        // returned by HostUtils.normalizeExpiry.
                        if (minExpireTime > info.expiredAt) {
                            minExpireTime = HostUtils.normalizeExpiry(info.expiredAt)
                        }
                    }
                }
                if (resultList.isNotEmpty()) {
                    // 更新memory Cache
                    hostCache.createStore().put(host, resultList)

                    // 更新本地缓存
                    databaseHelper.updateServerHostList(host, tapGlbKey, resultList)
                    // Lowers the expiry to the earliest expiredAt across every row that
                    // queryServerHostList returns, not only this host's rows.
                    val dbList = databaseHelper.queryServerHostList()
                    dbList?.forEach {
                        if (it.expiredAt < minExpireTime) {
                            minExpireTime = it.expiredAt
                        }
                    }

                    // Replaces the provisional five-minute expiry written before parsing.
                    if (minExpireTime != Long.MAX_VALUE) {
                        preferences.edit().putLong(
                            "server_host.expired_at$host",
                            minExpireTime
                        ).apply()
                    }
                    return resultList
                }
            } else {
                //httpRequest ok, but result is wrong response.
                logger.info(
                    "DnsServerHost.Manager",
                    "updateServerHostThread success but body empty. msg:${HostUtils.sanitize(r.message)}"
                )
            }
        } else {
            reportFailure(httpStatPath, "", HostUtils.sanitize(r.message));
            logger.warning(
                "DnsServerHost.Manager",
                "updateServerHostThread failed. msg:${HostUtils.sanitize(r.message)}"
            )
        }
        return null
    }

    /**
     * Expects "host,seconds,schemeFlag". For example, "h1,60,1" at time T gives host h1, expiredAt
     * T+60000, scheme https, port 443 and weight 1. Trailing empty fields are dropped before
     * counting, so "h1,60," has two fields and returns null.
     */
    fun parseHostInfo(host: String, carrier: String?, line: String): ServerHostInfo? {
        if (line.isEmpty()) return null
        val a = line.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

        if (a.count() < 3) return null
        return try {
            val info = ServerHostInfo(host, carrier).apply {
                this.host = a[0]
                a[1].toInt().let {
                    // apply is inline, so this return null exits parseHostInfo itself, which
                    // covers a zero or negative TTL.
                    if (it <= 0) return null
                    this.expiredAt = TimeUtils.nowMillis() + it * 1000L
                }
                // Any flag other than 1, such as 0 or 2, gives http. A non-integer flag throws and
                // is caught below.
                this.scheme = if (a[2].toInt() == 1) "https" else "http"
            }

            info.port = if ("https" == info.scheme) 443 else 80
            info.weight = 1
            info
        } catch (ex: Throwable) {
            // Covers non-numeric TTL or flag values and any other failure while building the
            // entry.
            null
        }
    }

    companion object {
        /**
         * fetchServerHosts passes this value three times in one builder call.
         */
        const val timeoutMillis = 3000
    }
}
