/*
 * Keeps a domain whitelist that is stored in the database, held in a cache factory shared by every
 * instance in the process, and refreshed from a server endpoint. Reads go through cacheQueryLazy.
 * When the list is empty, has never been pulled or is seven days old, either netCacheRequestLazy
 * or resendWhiteList fetches it. A fetch replaces the database rows, records the pull time in
 * preferences and writes to the cache under the same key. Within one instance, isRequesting lets
 * only one of those fetches run at a time.
 */
package app.dns.whitelist

import cache.CacheFactory
import cache.CacheStore
import cache.KeyedLoader
import cache.RequestCacheBuilder
import app.dns3.HttpDnsResolver
import app.dnshost.ApiRequest
import app.dnshost.DnsRequestConfig
import app.dnshost.DnsServerHostClient
import app.env.DeviceResource
import app.env.DnsConfig
import app.env.RegionConfig
import app.support.AppInfoProvider
import app.util.HostUtils
import app.util.TimeUtils
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import db.DnsDao
import db.IpChangeNotifier
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class WhiteDnsLogic(
    private val dnsEnv: RegionConfig,
    private val dnsConfig: DnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: DnsDao,
    val netFetcher: DnsServerHostClient?,
    private val statHelper: HttpStatHelper?
) {

    companion object {
        @Volatile private var whiteListCache: CacheFactory<DomainWhiteEntity>? = null

        /**
         * Uses double-checked locking on the class, so the executor from the first call is kept
         * and later executors are ignored.
         */
        fun getInstance(executor: ExecutorService): CacheFactory<DomainWhiteEntity> {
            if (whiteListCache == null) {
                synchronized(WhiteDnsLogic::class.java) {
                    if (whiteListCache == null) {
                        whiteListCache = CacheFactory.createWithExecutor(executor)
                    }
                }
            }
            return whiteListCache!!
        }
    }

    val cacheLazy: CacheFactory<DomainWhiteEntity> by lazy {
        getInstance(deviceResource.ioExecutor)
    }
    private val logger by lazy { deviceResource.logger }
    private val isRequesting = AtomicBoolean(false)

    private val whiteListRequest: ApiRequest<List<DomainWhiteEntity>?>
        get() = netRequestLazy

    /**
     * The hash of the app id is sent as the TAP-APP header of the whitelist request.
     */
    private val cacheKey: String by lazy {
        val appInfo = HeyCenter.getService(AppInfoProvider::class.java)
        HostUtils.hashOf(appInfo?.getAppId())
    }

    private val netRequestLazy: ApiRequest<List<DomainWhiteEntity>?> by lazy {
        ApiRequest<List<DomainWhiteEntity>?>(
            DnsRequestConfig.UrlKeys.instance.whiteListUrl(),
            true,
            mutableMapOf("TAP-APP" to cacheKey)
        ).run {
            // A null or empty parsed list is marked as not valid for this request.
            setValidator { !it.isNullOrEmpty() }
            setConverter { resp ->
                if (resp != null && resp.isSuccess) {
                    reportSuccess(path, "", resp.message)
                } else {
                    reportFailure(path, "", resp?.message)
                }
                // The response data is a comma-separated host list. For example "a.com,,b.com"
                // gives entities a.com and b.com, because all-blank pieces are dropped. Pieces are
                // not trimmed.
                resp?.data?.split(",")?.filter { it.isNotBlank() }
                    ?.map { DomainWhiteEntity(it) }
            }
        }
    }

    /**
     * Loads from the database under the same key that the network loader and addWhiteHost write
     * to, so both see each other's updates.
     */
    private val cacheQueryLazy: KeyedLoader<DomainWhiteEntity> by lazy {
        cacheLazy.keyedLoader { databaseHelper.getWhiteDomainList() }
            .withKey("white_domain_cache_key")
    }

    private val netCacheRequestLazy: RequestCacheBuilder<DomainWhiteEntity> by lazy {
        cacheLazy.listLoader {
            // If another fetch holds the flag, this returns an empty list at once and does not
            // wait.
            if (!isRequesting.compareAndSet(false, true)) {
                logger.info("WhiteDnsLogic", "has already request white ..")
                return@listLoader emptyList()
            }
            logger.info("WhiteDnsLogic", "send white list request.")
            val list = netFetcher?.requestWithFallback(whiteListRequest)
            if (!list.isNullOrEmpty()) {
                databaseHelper.replaceWhiteDomainList(list)
                savePullTime()
                logger.debug("WhiteDnsLogic", "get white list from net ,size is ${list.size},update time ${TimeUtils.formatNow()}")
            }
            isRequesting.set(false)
            list ?: emptyList()
        }.setExpireAction { isPullExpired() }
          .setKey("white_domain_cache_key")
    }

    fun isHostCached(host: String): Boolean {
        val lastPullTime = deviceResource.spConfig.getLong("dn_list_pull_time", 0)
        // The pull time 0 means the list has never been pulled from the network.
        val cacheList: List<String> = cacheQueryLazy.load().map { it.host }
        if (cacheList.contains(host)) {
            logger.debug("WhiteDnsLogic", "host:$host hit cache ,last update time is $lastPullTime")
            // A hit still triggers a background fetch when no pull has happened yet, because the
            // local list may only be the seeded inner list.
            if (lastPullTime == 0L) netCacheRequestLazy.loadAsync()
            return true
        } else {
            // A miss triggers a fetch only if nothing was ever pulled or the local list is empty.
            // Otherwise the miss is trusted until expiry.
            if (lastPullTime == 0L || cacheList.isEmpty()) {
                logger.debug("WhiteDnsLogic", "host:$host not hit cache，local size is ${cacheList.size},last update time is $lastPullTime and will send request ")
                netCacheRequestLazy.loadAsync()
            } else {
                logger.debug("WhiteDnsLogic", "host:$host cache not hit ,last update time is $lastPullTime")
            }
            return false
        }
    }

    /**
     * The host is added to both the database and the cached list, but the pull time is left
     * unchanged.
     */
    fun addWhiteHost(host: String) {
        databaseHelper.addWhiteList(listOf(DomainWhiteEntity(host)))
        val store: CacheStore<DomainWhiteEntity> = cacheLazy.createStore()
        val list = store.get("white_domain_cache_key").toMutableList()
        list.add(DomainWhiteEntity(host))
        store.put("white_domain_cache_key", list)
    }

    fun refreshWhiteListIfNeeded() {
        val cacheList = cacheQueryLazy.load()
        if (cacheList.isEmpty() || isPullExpired()) {
            netCacheRequestLazy.load()
        }
    }

    // The white list is considered stale seven days after the last pull.
    @Synchronized
    fun isPullExpired(): Boolean {
        val lastPullTime = deviceResource.spConfig.getLong("dn_list_pull_time", 0)
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms. With no stored pull time the difference is the
        // full current time, so the list counts as expired.
        return TimeUtils.currentTime() - lastPullTime >= 7 * 60 * 60 * 24 * 1000L
    }

    /**
     * Returns false when a fetch is already running or the server returns a null or empty list.
     * True means the database, pull time and cache were all replaced.
     */
    fun resendWhiteList(): Boolean {
        if (!isRequesting.compareAndSet(false, true)) return false
        logger.debug("WhiteDnsLogic", "resend white list request.")
        var result = false
        netFetcher?.requestWithFallback(whiteListRequest)?.let { list ->
            logger.debug("WhiteDnsLogic", "refresh white list from net ,size is ${list.size},update time ${TimeUtils.formatNow()}")
            if (list.isNotEmpty()) {
                result = true
                databaseHelper.replaceWhiteDomainList(list)
                savePullTime()
                cacheLazy.createStore().put("white_domain_cache_key", list)
                IpChangeNotifier.notifyWhiteListChange(list.map { it.host })
                // For each new host, the resolver entries under the key for the current carrier
                // have latelyIp cleared.
                list.forEach { entity ->
                    val key = buildHostKey(entity.host, deviceResource.deviceInfo.getCarrier())
                    HttpDnsResolver.initCache(deviceResource.ioExecutor).createStore().get(key).forEach {
                        it.latelyIp = null
                    }
                }
            }
        }
        isRequesting.set(false)
        return result
    }

    /**
     * For example host "a.com", key "cm" and a blank idHash give "a.comcm-1". A null key is
     * concatenated as the text "null".
     */
    fun buildHostKey(host: String, key: String?): String {
        val ver = dnsConfig.idHash
        return host + key + (if (ver.isNullOrBlank()) "-1" else ver)
    }

    fun setInnerWhiteList(list: List<String>?) {
        val whiteList = list ?: return
        val storedList = databaseHelper.getWhiteDomainList()
        val lastPullTime = deviceResource.spConfig.getLong("dn_list_pull_time", 0)
        // Seeding happens only on a fresh install state. The pull time is not set, so the next
        // isHostCached still schedules a network fetch.
        if (storedList.isEmpty() && lastPullTime == 0L) {
            logger.debug("WhiteDnsLogic", "setInnerWhiteList:$whiteList")
            databaseHelper.replaceWhiteDomainList(whiteList.map { DomainWhiteEntity(it) })
        }
    }

    fun isForceLocalDns(host: String): Boolean {
        // Each host has its own preference flag, and it defaults to false when absent.
        return deviceResource.spConfig.getBoolean("gslb_force_local_dns_$host", false)
    }

    @Synchronized
    private fun savePullTime() {
        deviceResource.spConfig.edit().putLong("dn_list_pull_time", TimeUtils.currentTime()).apply()
    }

    private fun reportFailure(path: String, host: String, message: String?) {
        // Each report carries an empty host, the region, the device brand and idHash alongside the
        // response message.
        statHelper?.reportHttpDns(false, path, host, dnsEnv.region, deviceResource.deviceInfo.getBrand(), dnsConfig.idHash, message)
    }

    private fun reportSuccess(path: String, host: String, data: String?) {
        statHelper?.reportHttpDns(true, path, host, dnsEnv.region, deviceResource.deviceInfo.getBrand(), dnsConfig.idHash, data)
    }
}
