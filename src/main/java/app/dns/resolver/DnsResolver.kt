/*
 * Resolves IP addresses for one fixed host. It checks an in-memory cache keyed by host plus
 * carrier first, then makes a signed server request. On first use the disk cache is copied into
 * memory once, and fresh server results replace the memory entry and are written back to disk on
 * the I/O executor. Public lookup runs all resolution under the instance monitor, while a separate
 * lock counts in-flight calls so hasPendingRequests can answer without waiting on a slow network
 * call. Server JSON is parsed into ExtDnsResult, and only a ret of 200 yields addresses.
 */
package app.dns.resolver

import app.dns.DnsType
import app.dnshost.ApiRequest
import app.dnshost.DnsRequestConfig
import app.dnshost.DnsServerHostClient
import app.dnshost.ServerHostProvider
import app.env.DeviceResource
import app.env.RegionConfig
import app.support.EnvironmentInfo
import app.support.HostParser
import app.util.HostSigner
import app.util.HostUtils
import app.util.TimeUtils
import com.heytap.nearx.taphttp.core.HeyCenter
import db.DnsDao
import okhttp3.httpdns.IpInfo
import org.json.JSONObject
import java.util.Collections

/**
 * The host constructor value is the only domain used for cache keys, signing and the rebuilt
 * request uri; the url passed to lookup contributes just its scheme and port.
 */
class DnsResolver(
    private val host: String,
    private val env: RegionConfig,
    private val deviceResource: DeviceResource,
    private val database: DnsDao
) {

    /** 执行器 */
    private val executor by lazy { deviceResource.ioExecutor }

    /** 设备信息 */
    private val deviceInfo: EnvironmentInfo by lazy { deviceResource.deviceInfo }

    /** Logger */
    private val logger by lazy { deviceResource.logger }

    /** 是否加载一次性的 disk cache 配置 */
    private var cacheLoaded: Boolean = false

    /** 网络请求间隔控制 | 60 * 1000 */
    private var lastRequestTime: Long = 0

    /** Lock */
    private val lock = Any()

    /** Pending request */
    private var pendingRequests = 0

    /** Dns server client */
    private val dnsServerClient: DnsServerHostClient by lazy {
        DnsServerHostClient(
            env,
            logger,
            null,
            ServerHostProvider.create(env),
            deviceResource
        )
    }

    /** Url parser */
    private val urlParser by lazy { HeyCenter.getService(HostParser::class.java) }

    // 运行内存缓存数据
    private val ramCache: MutableMap<String, List<IpInfo>> = LinkedHashMap()

    /**
     * Callers must hold the instance monitor, as lookup does, because the map, cacheLoaded and
     * lastRequestTime are used without further locking. Returns the unexpired cached entries or
     * the server result, and returns null when only the cache may be used or when the last server
     * request was under 60 seconds ago.
     */
    private fun resolveIps(
        url: String,
        onlyCache: Boolean,
        clientId: String,
        clientSecret: String,
    ): List<IpInfo>? {
        val carrier = deviceInfo.getCarrier()
        // 读取disk缓存
        if (!cacheLoaded) {
            // Set before the query so the disk read happens at most once per instance, even if it
            // yields nothing.
            cacheLoaded = true
            val read = database.queryIpInfoByType(DnsType.TYPE_HTTP_ALLNET)
            ramCache.putAll(read)
            logger.debug(
                TAG,
                "getDnsListImpl. read from db to cache. host:$host,$read,carrier:$carrier"
            )
        }

        // 首先尝试从内存中获取该域名的IP数据
        val ips = ramCache[host + carrier]?.toMutableList()
        // The list is a copy, so filtering it and the later clear and refill never change the list
        // stored in the map until it is replaced.
        if (!ips.isNullOrEmpty()) {
            logger.debug(TAG, "getDnsListImpl. got ram cache for host:$host, carrier:$carrier")

            // 判断RAM缓存是否有效
            val valueNotExpire = ArrayList<IpInfo>()
            ips.forEach {
                if (!it.isExpire()) {
                    valueNotExpire.add(it)
                }
            }

            // If every cached entry has expired, the stale copy stays in ips and is reused below
            // as the container for the server result.
            if (!valueNotExpire.isNullOrEmpty()) {
                logger.debug(
                    TAG,
                    "getDnsListImpl. got ram cache for host:$host, carrier:$carrier, hasValid"
                )

                return valueNotExpire
            }
        }

        if (onlyCache) {
            logger.debug(
                TAG,
                "getDnsListImpl. return for only cache. host:$host, carrier:carrier"
            )

            return null
        }

        // lastRequestTime starts at 0, so the first server request always passes; a call 30,000 ms
        // after the previous request, with no valid cache, returns null without contacting the
        // server.
        if (TimeUtils.now() - lastRequestTime < 60_000) {
            logger.debug(
                TAG,
                "getDnsListImpl. return for req gap less than 60_000 ms. host:$host, carrier:$carrier"
            )

            return null
        }

        logger.debug(TAG, "getDnsListImpl. request from server. host:$host, carrier:$carrier")

        // 从服务器获取最新的数据
        val serverIps = dnsServerClient.requestWithFallback(
            createServerRequest(
                url,
                host,
                clientId,
                clientSecret,
            )
        )
        // Stamped whether or not the request succeeded, so a failed or empty response also blocks
        // server requests for the next 60 seconds.
        lastRequestTime = TimeUtils.now()

        // A null or empty server result leaves any existing cache entry untouched.
        if (!serverIps.isNullOrEmpty()) {
            logger.debug(TAG, "getDnsListImpl. store to ram. host:$host, carrier:$carrier")

            // 更新内存缓存
            var existValues = ips
            if (existValues == null) {
                existValues = ArrayList()
            }

            existValues.clear()
            existValues.addAll(serverIps)
            ramCache[host + carrier] = existValues

            // The disk write is queued on the executor and not waited for, so the result is
            // returned before it is persisted.
            logger.debug(TAG, "getDnsListImpl. store to db. host:$host, carrier:carrier")

            // 更新磁盘缓存
            executor.execute { database.insertOrReplaceIpInfo(serverIps) }
        }

        // The server list is wrapped read-only; a null from the server client is returned as null.
        return serverIps?.let { Collections.unmodifiableList(it) }
    }

    fun lookup(
        url: String,
        onlyCache: Boolean,
        appId: String,
        appSecret: String
    ): List<IpInfo>? {
        // The call is counted under a separate lock before it waits for the instance monitor, so a
        // caller blocked behind another lookup already counts as pending.
        synchronized(lock) {
            ++pendingRequests
        }

        try {
            synchronized(this) {
                logger.debug(TAG, "getDnsListImpl. start lookup url:$url, onlyCache:$onlyCache")

                return resolveIps(
                    url,
                    onlyCache,
                    appId,
                    appSecret
                ).also {
                    logger.debug(
                        TAG,
                        "getDnsListImpl. lookup over. url:$url, onlyCache:$onlyCache"
                    )
                }
            }
        } finally {
            // Runs on every exit, including exceptions from the server client or database, so the
            // counter is always decremented.
            synchronized(lock) {
                --pendingRequests
            }
        }
    }

    fun hasPendingRequests(): Boolean {
        synchronized(lock) { return pendingRequests > 0 }
    }

    fun clearCache() {
        // Only the memory map is emptied; disk rows stay, and because cacheLoaded remains true
        // they are not read again.
        synchronized(this) { ramCache.clear() }
    }

    // 解析AllNet扩展参数
    private fun parseExtResponse(host: String, body: String?): ExtDnsResult {
        // Any failure, such as a missing ret or version, a ttl of 0 or less, or a wrong JSON type,
        // is caught below and becomes ret -1 with the exception message, so callers get a result
        // whose isOk is false rather than an exception.
        val result = ExtDnsResult()
        if (body.isNullOrEmpty()) {
            result.msg = "empty body"
            return result
        }

        // Json object
        try {
            val jsonObject = JSONObject(body)
            result.ret = jsonObject.getInt(RET_KEY)
            result.version = jsonObject.getInt(VERSION_KEY)

            if (jsonObject.has(ERR_MSG_KEY)) {
                result.msg = jsonObject.getString(ERR_MSG_KEY)
            }

            if (jsonObject.has(RESULT_KEY)) {
                val itemObject = jsonObject.getJSONObject(RESULT_KEY)
                val ttl = itemObject.getInt(TTL_KEY)
                if (ttl <= 0) {
                    throw java.lang.IllegalArgumentException("Error: ttl <= 0")
                }

                val ip = if (itemObject.has(IP_KEY)) itemObject.getString(IP_KEY) else null
                if (!ip.isNullOrEmpty()) {
                    // Trailing empty pieces are dropped here and empty middle pieces are skipped
                    // below, so a value with a doubled comma and a trailing comma between two
                    // addresses yields two entries.
                    val pieces = ip.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // With an empty host no entries are created, even if the response carries
                    // addresses.
                    if (host.isNotEmpty()) {
                        for (p in pieces) {
                            val ipInfo = IpInfo(
                                host,
                                DnsType.TYPE_HTTP_ALLNET.code(),
                                ttl,
                                deviceInfo.getCarrier(),
                                p
                            )

                            // Each entry carries the response ttl and the carrier read at parse
                            // time; entries for which isExpire already returns true are dropped.
                            if (p.isNotEmpty() && !ipInfo.isExpire()) {
                                result.list.add(ipInfo)
                            }
                        }
                    }
                }

                if (itemObject.has(WHITE_KEY)) {
                    result.white = itemObject.getBoolean(WHITE_KEY)
                }

                if (itemObject.has(BLACK_KEY)) {
                    result.black = itemObject.getBoolean(BLACK_KEY)
                }

                if (itemObject.has(EC_FILTER_KEY)) {
                    result.ecFilter = itemObject.getBoolean(EC_FILTER_KEY)
                }
            }
        } catch (e: Throwable) {
            // Entries already added before a later field fails to parse stay in list, but ret -1
            // makes the converter discard them.
            result.ret = -1
            result.msg = e.message
            logger.error(TAG, "parse ext dns data $result")
        }

        return result
    }

    private fun createServerRequest(
        originUrl: String,
        host: String,
        clientId: String,
        clientSecret: String,
    ): ApiRequest<List<IpInfo>> {
        // 解析URL
        var url: String? = null
        // If no parser service is available or parse returns null, url stays null and is passed to
        // HostUtils.toUri as null.
        val parseResult = urlParser?.parse(originUrl)
        if (parseResult != null) {
            url = parseResult.scheme + "://" + host +
                    if (((parseResult.scheme == "http" && parseResult.port == 80) ||
                                (parseResult.scheme == "https" && parseResult.port == 443))
                    ) "" else ":" + parseResult.port
        }

        val httpUrl = HostUtils.toUri(url)
        val request: ApiRequest<List<IpInfo>> =
            ApiRequest(DnsRequestConfig.defaultPath(), false, addTapGslbHeader = true)
        // The raw result is accepted only when it is non-null and non-empty.
        request.setValidator { response ->
            if (response == null || response.isEmpty()) {
                false
            } else {
                true
            }
        }

        // Unsuccessful responses and bodies whose ret is not 200 both convert to an empty list,
        // which resolveIps treats like no result.
        val convertRequest = request.setConverter { response ->
            if (response == null || !response.isSuccess()) {
                emptyList()
            } else {
                val parsed = parseExtResponse(host, response.data)
                if (parsed.isOk()) {
                    parsed.list
                } else {
                    emptyList()
                }
            }
        }

        // One timestamp is used both in the signed string and as the ts parameter, so the two
        // always agree.
        val ts: String = TimeUtils.now().toString()
        // The secret appears only in the signed string and is never added as a request parameter.
        val params = "appId=$clientId&appSecret=$clientSecret&dn=$host&ts=$ts"
        val sign = HostSigner.sign(params)
        convertRequest.addParam("dn", host)
        convertRequest.addParam("ts", ts)
        convertRequest.addParam("appId", clientId)
        convertRequest.addParam("sign", sign)
        convertRequest.addParam("uri", httpUrl)
        convertRequest.addParam("f", "json")

        return convertRequest
    }

    /** AllNet ext dns result */
    data class ExtDnsResult(
        var ret: Int = -1,
        var msg: String? = null,
        var version: Int = 0,
        val list: MutableList<IpInfo> = ArrayList(),
        var white: Boolean = false,
        var black: Boolean = false,
        var ecFilter: Boolean = false
    ) {

        /**
         * ret defaults to -1 and is set to -1 on parse failure, so only an explicit 200 in the
         * body counts as success.
         */
        fun isOk(): Boolean {
            return ret == 200
        }
    }

    companion object {
        const val TAG = "AllnetDnsSub"

        // Key支持
        const val RET_KEY = "ret"
        /**
         * Keys read by parseExtResponse: ret and version are required, ttl is required once result
         * is present, and the rest are optional.
         */
        const val ERR_MSG_KEY = "errmsg"
        const val VERSION_KEY = "version"
        const val RESULT_KEY = "result"
        const val IP_KEY = "ip"
        const val TTL_KEY = "ttl"
        const val WHITE_KEY = "white"
        const val BLACK_KEY = "black"
        const val EC_FILTER_KEY = "ecFilter"
    }
}
