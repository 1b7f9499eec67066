/*
 * Strategies live in two places: the product's database and a concurrent map that every read uses.
 * setStrategy writes both, and loadStrategiesFromDb must run first for rows stored earlier to be
 * seen. Failed addresses are held only in memory. getOrCreate keeps one registry per product id.
 */
package app.hostconfig

import android.content.Context
import app.dns.ipswitch.IpSwitcherModule
import com.heytap.nearx.tangramconfig.g_2
import com.heytap.nearx.taphttp.core.HeyCenter
import db.Column
import db.DbConfig
import db.DbTransaction
import db.DnsDatabase
import db.SqlSession
import query.DbQuery
import java.util.concurrent.ConcurrentHashMap

/**
 * A product's IP strategy per host ("ipv4", "ipv6", "ipv4_first", "ipv6_first" or "default"),
 * kept in its own database, and the weight of each address: [DEFAULT_WEIGHT], or 0 once a
 * connection to it has failed.
 */
class HostConfigRegistry private constructor(context: Context, productId: String) : IpSwitcherModule.IpStatusCache {

    /** One row per host. */
    class HostStrategy(@Column(unique = true) var host: String = "", var strategy: String = "")

    /**
     * There is one file per product id, at schema version 1, holding a single table of
     * HostStrategy rows.
     */
    private val database = DnsDatabase(context, DbConfig("host_config_$productId.db", 1, arrayOf(HostStrategy::class.java)))
    private val strategies = ConcurrentHashMap<String, String>()
    private val failed: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun loadStrategiesFromDb() {
        database.query(DbQuery(), HostStrategy::class.java)?.forEach { strategies[it.host] = it.strategy }
    }

    fun setStrategy(host: String, strategy: String) {
        database.transaction(object : DbTransaction {
            override fun onTransaction(db: SqlSession): Boolean {
                // host is unique, so setting a host again replaces its row instead of adding a
                // second one.
                db.insert(listOf(HostStrategy(host, strategy)), SqlSession.ConflictStrategy.TYPE_INSERT_REPLACE_ON_CONFLICT)
                return true
            }
        })
        // The map changes only after the transaction returns, so until then readers still get the
        // old strategy.
        strategies[host] = strategy
    }

    /**
     * A host with no stored strategy gets "default", which Selector maps to the addresses
     * unchanged.
     */
    override fun getStrategy(host: String, skipEmptyAddress: Boolean): String = strategies[host] ?: "default"

    override fun markFailed(address: String) {
        failed.add(address)
    }

    /**
     * Nothing here removes an address from failed, so a marked address stays at weight 0 for the
     * life of the registry.
     */
    override fun getWeight(address: String): Int = if (address in failed) 0 else DEFAULT_WEIGHT

    companion object {
        const val DEFAULT_WEIGHT = 100
        private val registries = ConcurrentHashMap<String, HostConfigRegistry>()

        /**
         * The first call for a product id builds the registry from the center's context, and later
         * calls return that same registry.
         */
        fun getOrCreate(productId: String, center: HeyCenter, cloudConfig: g_2): HostConfigRegistry =
            registries.getOrPut(productId) { HostConfigRegistry(center.context, productId) }
    }
}
