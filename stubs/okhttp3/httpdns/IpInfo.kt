package okhttp3.httpdns

import db.Column
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the OkHttp fork's address record (real OkHttp has no such class and no registry
 * serves the fork). One resolved address of a host, kept as a row of the DNS database; the
 * unique columns name the row that a REPLACE overwrites.
 */
data class IpInfo(
    @Column(unique = true) var host: String = "",
    @Column(unique = true) var dnsType: Int = 0,
    var ttl: Int = 0,
    @Column(unique = true) var carrier: String? = "",
    @Column(unique = true) var ip: String = "",
    @Column(unique = true) var port: Int = 0,
    var weight: Int = 0,
    @Column(name = "dn_unit_set", unique = true) var zenbeLioSet: String? = "",
    var failCount: Int = 0,
    var failTime: Long = 0,
    var failMsg: String? = "",
    var expire: Long = System.currentTimeMillis() + ttl * 1000L,
) {
    @Transient
    var inetAddress: InetAddress? = null

    @Transient
    var inetAddressList: CopyOnWriteArrayList<InetAddress>? = null

    fun isExpire(): Boolean = expire < System.currentTimeMillis()

    /** Clears the failure marks; true when there were any, so the row needs saving. */
    fun markSuccess(): Boolean {
        if (failCount == 0) return false
        failCount = 0
        failTime = 0
        failMsg = ""
        return true
    }

    fun markFailed(count: Int, time: Long, msg: String) {
        failCount += count
        failTime = time
        failMsg = msg
    }
}
