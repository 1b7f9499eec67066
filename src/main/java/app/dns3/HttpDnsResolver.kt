/*
 * Looks up an HTTP-type AddressInfo for a host through one cache shared by all resolver instances,
 * with a database query as the loader. The cache key combines the host, the current carrier and
 * the config's idHash, so entries are kept apart per carrier and per id bucket.
 */
package app.dns3

import app.dns.DnsType
import app.env.DeviceResource
import app.env.DnsConfig
import app.util.HostUtils
import cache.CacheFactory
import com.heytap.httpdns.dnsList.AddressInfo
import db.DnsDao
import java.util.concurrent.ExecutorService

class HttpDnsResolver(private val dnsConfig:DnsConfig,
                      val deviceResource: DeviceResource,
                      val database:DnsDao){


    companion object{
        @Volatile
        private var sharedCache:CacheFactory<AddressInfo>? = null
        /**
         * Double-checked locking on a volatile field creates the CacheFactory once; later calls
         * return that instance and ignore the executor they pass.
         */
        fun initCache(ioExecutor: ExecutorService): CacheFactory<AddressInfo>{
            if(sharedCache == null){
                synchronized(HttpDnsResolver::class.java){
                    if(sharedCache == null){
                        sharedCache = CacheFactory.createWithExecutor(ioExecutor)
                    }
                }
            }
            return sharedCache!!
        }
    }

    val lazyCache by lazy {
        initCache(deviceResource.ioExecutor)
    }

    private val deviceInfo by lazy {
        deviceResource.deviceInfo
    }

    fun resolve(host:String):AddressInfo?{
        val carrier = deviceInfo.getCarrier()
        val key = buildCacheKey(host,carrier)
        // Only the first loaded entry is returned, so an empty list from the loader yields null.
        return lazyCache.keyedLoader(
                {
                    // The database query gets the normalized carrier, while the cache key is built
                    // from the raw carrier string.
                    val addressInfo = database.queryAddressInfo(host, DnsType.TYPE_HTTP,HostUtils.normalize(carrier))
                    if(addressInfo == null) emptyList() else listOf(addressInfo)
                }
        ).withKey(key).load().firstOrNull()
    }


    fun buildCacheKey(host:String,carrier:String?):String{
        val idHash =  dnsConfig.idHash
        // Example: "a.com" with carrier "b" and idHash "42" gives "a.comb42". A null carrier
        // is appended as "null", and a blank idHash becomes "-1".
        return host + carrier + if(idHash.isBlank()) "-1" else idHash
    }
}
