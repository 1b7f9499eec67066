/*
 * Keeps HTTP DNS data in a SQLite database through one process-wide DnsDao: domain unit entries, a
 * domain white list, server hosts, address records and their per-IP rows. Reads pass a DbQuery
 * with a parameterized selection and a row limit to DnsDatabase.query. Writes wrap their steps in
 * a private DbTransaction class passed to DnsDatabase.transaction, so each delete-then-insert pair
 * runs as one transaction. Inside those classes, selections are string literals escaped with
 * sqlValue. Each query and write method catches exceptions, logs through the optional HttpLogger,
 * and returns an empty value or null instead of throwing. Call initInstance first: the constructor
 * is private, and initInstance creates the instance and sets its database.
 */
package db

import android.content.ContentValues
import android.content.Context
import app.dns.DnsType
import cache.HttpLogger
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import query.DbQuery
import app.util.HostUtils
import okhttp3.httpdns.IpInfo

// Doubles single quotes so a value can sit inside a quoted SQL literal
private fun sqlValue(value: Any?): String = value.toString().replace("'", "''")

/**
 * The constructor is private, so initInstance is the only way to get an instance; logger may be
 * null, and every log call is skipped then.
 */
class DnsDao private constructor(private val logger: HttpLogger?, private var dbSuffix: String?) {

    // Computed once on first use, inside initInstance. A suffix "abc" gives
    // "net_okhttp_v3_abc.db"; a null or empty suffix gives "net_okhttp_v3.db".
    val dbName: String by lazy {
        "net_okhttp_v3" + (
                if (!dbSuffix.isNullOrEmpty()) {
                    "_$dbSuffix"
                } else {
                    ""
                }
                ) + ".db"
    }

    // Set inside the apply block before instance is assigned, so any thread that sees the volatile
    // instance also sees a set database.
    lateinit var database: DnsDatabase

    companion object {
        @Volatile
        private var instance: DnsDao? = null

        /**
         * Double-checked locking: the lock is taken only while instance is still null. Arguments
         * on later calls are ignored, so the context, logger and suffix from the first call stay
         * in effect.
         */
        fun initInstance(context: Context, logger: HttpLogger? = null, dbSuffix: String? = "", appIdSuffix: String = ""): DnsDao {
            if (instance == null) {
                synchronized(DnsDao::class.java) {
                    if (instance == null) {
                        // The DbConfig registers five entity classes with version 1, so each class
                        // maps to its own table in the same file.
                        instance = DnsDao(logger, dbSuffix).apply {
                            database = DnsDatabase(context, DbConfig(dbName, 1,
                                arrayOf(
                                    DomainUnitEntity::class.java,
                                    DomainWhiteEntity::class.java,
                                    ServerHostInfo::class.java,
                                    IpInfo::class.java,
                                    AddressInfo::class.java
                                )
                            ))
                        }
                    }
                }
            }

            return instance!!
        }
    }

    // Replaces the stored entries for setInfo.host, scoped by aug when aug is set; see
    // ZenbeLioUpdateTransaction. Failures are logged and dropped.
    fun updateZenbeLioSet(setInfo: DomainUnitEntity) {
        try {
            val host = setInfo.host
            database.transaction(ZenbeLioUpdateTransaction(setInfo, host, this))
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "updateZenbeLioSet sqlite error")
        }
    }

    fun addWhiteList(dnList: List<DomainWhiteEntity>) {
        try {
            database.transaction(DomainWhiteInsertTransaction(dnList))
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "addWhiteList sqlite error")
        }
    }

    // Returns at most 10000 rows for the host. Both a null query result and an exception give an
    // empty list, so callers cannot tell "none stored" from "read failed".
    fun queryDomainUnits(host: String): List<DomainUnitEntity> {
        return try {
            database.query(
                DbQuery(selection = "host = ?", selectionArgs = arrayOf(host), limit = "10000"),
                DomainUnitEntity::class.java
            ) ?: emptyList()
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "getZenbeLioSet sqlite error")
            emptyList()
        }
    }

    fun getWhiteDomainList(): List<DomainWhiteEntity> {
        return try {
            database.query(DbQuery(limit = "10000"), DomainWhiteEntity::class.java) ?: emptyList()
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "getWhiteDomainList sqlite error")
            emptyList()
        }
    }

    // Reads the address record for the (host, dnsType, carrier) triple, then fills its ipList from
    // the IpInfo table with the same triple. Only the first matching record is used, and the
    // result is null when none exists or on error.
    fun queryAddressInfo(host: String, dnsType: DnsType, carrier: String): AddressInfo? {
        return try {
            val addressInfo = database.query(
                DbQuery(
                    selection = "host = ? AND dnsType = ? AND carrier = ?",
                    selectionArgs = arrayOf(host, dnsType.value.toString(), carrier),
                    limit = "10000"
                ),
                AddressInfo::class.java
            )?.firstOrNull()
            // Runs even when no address record was found; its result is then discarded.
            val ipList = queryIpInfoList(host, dnsType, carrier)
            addressInfo?.apply {
                this.ipList.apply {
                    // A null list (read failure) keeps whatever ipList the record already held. An
                    // empty list clears it.
                    if (ipList != null) {
                        clear()
                        addAll(ipList)
                    }
                }
            }
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "queryAddressInfoList sqlite error")
            null
        }
    }

    // Unlike the list queries above, this returns null on an exception, and queryAddressInfo
    // relies on that to tell failure from an empty result.
    fun queryIpInfoList(host: String, dnsType: DnsType, carrier: String): List<IpInfo>? {
        return try {
            database.query(
                DbQuery(
                    selection = "host = ? AND dnsType = ? AND carrier = ?",
                    selectionArgs = arrayOf(host, dnsType.value.toString(), carrier),
                    limit = "10000"
                ),
                IpInfo::class.java
            )
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "queryIpInfoList sqlite error")
            null
        }
    }

    // Groups by host and carrier joined with no separator: host "a.com" with carrier "cm" gives
    // the key "a.comcm".
    fun queryIpInfoByType(dnsType: DnsType): Map<String, List<IpInfo>> {
        return try {
            database.query(
                DbQuery(selection = "dnsType = ?", selectionArgs = arrayOf(dnsType.value.toString()), limit = "10000"),
                IpInfo::class.java
            )
                ?.let { ipAddressInfos ->
                    ipAddressInfos.groupBy { ipAddressInfo ->
                        "${ipAddressInfo.host}${ipAddressInfo.carrier}"
                    }
                }?: emptyMap()
        } catch (e: Exception) {
            logger?.error("HttpDnsDao", "queryIpInfoByType sqlite error")
            emptyMap()
        }
    }

    // Stores the record and its full ipList as the new state for its host, carrier and dnsType.
    fun updateAddressInfo(addressInfo: AddressInfo) {
        try {
            database.transaction(AddressInfoUpdateTransaction(addressInfo))
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "updateAddressInfos sqlite error")
        }
    }

    // Deletes domain unit rows for the host; an aug that normalizes to empty widens this to every
    // row of the host.
    fun clearZenbeLioSet(host: String, aug: String) {
        try {
            database.transaction(ZenbeLioClearTransaction(aug, host, this))
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "clearZenbeLioSet sqlite error")
        }
    }

    // Replaces every server host row under presetHost, and stamps the normalized carrier on each
    // item of list first.
    fun updateServerHostList(presetHost: String, carrier: String?, list: List<ServerHostInfo>) {
        try {
            database.transaction(ServerHostUpdateTransaction(presetHost, list, carrier))
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "updateServerHostList sqlite error")
        }
    }

    // Returns null on error, at most 10000 rows on success.
    fun queryServerListByHost(host: String): List<ServerHostInfo>? {
        return try {
            database.query(
                DbQuery(selection = "presetHost = ?", selectionArgs = arrayOf(host), limit = "10000"),
                ServerHostInfo::class.java
            )
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "queryServerListByHost sqlite error")
            null
        }
    }

    fun queryServerHostList(): List<ServerHostInfo>? {
        return try {
            database.query(DbQuery(limit = "10000"), ServerHostInfo::class.java)
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "queryServerHostList sqlite error")
            null
        }
    }

    // Replaces whole (host, carrier, dnsType) groups, not single IPs: rows of those groups that
    // are missing from ipList are removed.
    fun insertOrReplaceIpInfo(ipList: List<IpInfo>) {
        try {
            database.transaction(IpInfoReplaceTransaction(ipList))
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "insertOrReplaceIpInfo sqlite error")
        }
    }

    // Unlike addWhiteList, this runs a delete on the white list table before inserting, all in one
    // transaction.
    fun replaceWhiteDomainList(dnList: List<DomainWhiteEntity>) {
        try {
            database.transaction(WhiteListReplaceTransaction(dnList))
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "updateWhiteDomainList sqlite error")
        }
    }

    // Writes only the failure fields of rows already present; nothing is inserted for an IpInfo
    // with no matching row.
    fun updateIpInfo(ipList: List<IpInfo>) {
        try {
            database.transaction(IpInfoUpdateTransaction(ipList, this))
        } catch (ex: Exception) {
            logger?.error("HttpDnsDao", "updateIpInfo sqlite error")
        }
    }

    // Returns true in every case; failures surface only as exceptions, which the calling method
    // catches.
    private class WhiteListReplaceTransaction(private val dnList: List<DomainWhiteEntity>) :
        DbTransaction {
        override fun onTransaction(db: SqlSession): Boolean {
            db.delete("", DomainWhiteEntity::class.java)
            db.insert(
                dnList,
                SqlSession.ConflictStrategy.TYPE_INSERT_REPLACE_ON_CONFLICT
            )
            return true
        }
    }

    // Records failure state per IP. The row is matched on six columns, so changing any key field
    // of an IpInfo makes the update miss its row.
    private class IpInfoUpdateTransaction(
        private val ipList: List<IpInfo>,
        private val dao: DnsDao
    ) :
        DbTransaction {
        override fun onTransaction(db: SqlSession): Boolean {
            ipList.forEach { ipInfo ->
                val values = ContentValues()
                values.put("failCount", ipInfo.failCount)
                values.put("failTime", ipInfo.failTime)
                values.put("failMsg", ipInfo.failMsg)
                // Each value is escaped by sqlValue before it is placed in the quoted literal, so
                // a host like "a'b" becomes 'a''b'.
                val update = db.update(
                    values,
                    "host = '${sqlValue(ipInfo.host)}' AND carrier = '${sqlValue(ipInfo.carrier)}' AND dnsType = '${sqlValue(ipInfo.dnsType)}' AND ip = '${sqlValue(ipInfo.ip)}' AND port = '${sqlValue(ipInfo.port)}' AND dn_unit_set = '${sqlValue(ipInfo.zenbeLioSet)}'",
                    IpInfo::class.java
                )
                dao.logger?.error("HttpDnsDao", "updateIpInfo $ipInfo result $update")
            }
            return true
        }
    }

    // Deleting first drops stale IPs of each group that the new list no longer has. A group listed
    // several times is simply deleted again.
    private class IpInfoReplaceTransaction(private val ipList: List<IpInfo>) : DbTransaction {
        override fun onTransaction(db: SqlSession): Boolean {
            ipList.forEach { ipInfo ->
                db.delete(
                    "host = '${sqlValue(ipInfo.host)}' AND carrier = '${sqlValue(ipInfo.carrier)}' AND dnsType = '${sqlValue(ipInfo.dnsType)}'",
                    IpInfo::class.java
                )
            }
            // Inserted after all deletes, so rows just written are not removed by a later delete
            // of the same group.
            db.insert(
                ipList,
                SqlSession.ConflictStrategy.TYPE_INSERT_REPLACE_ON_CONFLICT
            )
            return true
        }
    }

    // The delete is keyed only on presetHost, so rows for every carrier under that host are
    // replaced, whatever carrier is passed.
    private class ServerHostUpdateTransaction(
        private val presetHost: String,
        private val list: List<ServerHostInfo>,
        private val carrier: String?
    ) : DbTransaction {
        override fun onTransaction(db: SqlSession): Boolean {
            db.delete(
                "presetHost = '${sqlValue(presetHost)}'",
                ServerHostInfo::class.java
            )

            // Mutates the caller's ServerHostInfo objects; a null carrier is passed to
            // HostUtils.normalize as it is.
            list.forEach { it.carrier = HostUtils.normalize(carrier) }
            db.insert(list, SqlSession.ConflictStrategy.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    // Keeps the address row and its IP rows in step: both tables are cleared for the same host,
    // carrier and dnsType triple before the new data is written.
    private class AddressInfoUpdateTransaction(private val addressInfo: AddressInfo) : DbTransaction {
        override fun onTransaction(db: SqlSession): Boolean {
            db.delete(
                "host = '${sqlValue(addressInfo.host)}' AND carrier = '${sqlValue(addressInfo.carrier)}' AND dnsType = '${sqlValue(addressInfo.dnsType)}'",
                AddressInfo::class.java
            )

            db.insert(
                listOf(addressInfo),
                SqlSession.ConflictStrategy.TYPE_INSERT_REPLACE_ON_CONFLICT
            )

            // Clears old IP rows so addressInfo.ipList becomes the complete set; an empty ipList
            // leaves the triple with no IP rows.
            db.delete(
                "host = '${sqlValue(addressInfo.host)}' AND carrier = '${sqlValue(addressInfo.carrier)}' AND dnsType = '${sqlValue(addressInfo.dnsType)}'",
                IpInfo::class.java
            )

            db.insert(
                addressInfo.ipList,
                SqlSession.ConflictStrategy.TYPE_INSERT_REPLACE_ON_CONFLICT
            )

            return true
        }
    }

    // Only deletes, and the shown DnsDao passes the host and aug given to clearZenbeLioSet.
    private class ZenbeLioClearTransaction(
        private val aug: String,
        private val host: String,
        private val dao: DnsDao
    ) : DbTransaction {
        override fun onTransaction(db: SqlSession): Boolean {
            // The empty-aug branch matches on host alone, so one clear with no aug removes entries
            // for every aug of that host.
            val delete = db.delete(
                if (HostUtils.normalize(aug).isEmpty()) {
                    "host = '${sqlValue(host)}'"
                } else {
                    "host='${sqlValue(host)}' and aug='${sqlValue(aug)}'"
                }, DomainUnitEntity::class.java
            )
            dao.logger?.debug("HttpDnsDao", "updateZenbeLioSet del $host: $delete")
            return true
        }
    }

    // Delete-then-insert makes the entity the only row for its host, or for its host and aug when
    // aug is set, instead of adding beside older rows.
    private class ZenbeLioUpdateTransaction(
        private val entity: DomainUnitEntity,
        private val host: String,
        private val dao: DnsDao
    ) : DbTransaction {
        override fun onTransaction(db: SqlSession): Boolean {
            val delete = db.delete(
                if (HostUtils.normalize(entity.aug).isEmpty()) "host = '${sqlValue(host)}'" else "host='${sqlValue(host)}' and aug='${sqlValue(entity.aug)}'",
                DomainUnitEntity::class.java
            )
            // Replace-on-conflict covers a row that the delete did not reach, such as one matching
            // a table key but not this selection.
            val insert = db.insert(
                listOf(entity),
                SqlSession.ConflictStrategy.TYPE_INSERT_REPLACE_ON_CONFLICT
            )
            dao.logger?.debug(
                "HttpDnsDao",
                "updateZenbeLioSet del $entity: $delete and insertRet:${insert?.firstOrNull()}"
            )
            return true
        }
    }


    // Adds or replaces entries while keeping existing ones; replaceWhiteDomainList is the variant
    // that deletes first.
    private class DomainWhiteInsertTransaction(private val dnList: List<DomainWhiteEntity>) :
        DbTransaction {
        override fun onTransaction(db: SqlSession): Boolean {
            db.insert(dnList, SqlSession.ConflictStrategy.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }
}
