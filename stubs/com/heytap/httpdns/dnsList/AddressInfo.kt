package com.heytap.httpdns.dnsList

import db.Column
import okhttp3.httpdns.IpInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the HTTP-DNS SDK's per-host address set (a row of the DNS database; its
 * addresses are IpInfo rows of the same host, type and carrier).
 */
class AddressInfo(
    @Column(unique = true) var host: String = "",
    @Column(unique = true) var dnsType: Int = 0,
    @Column(unique = true) var carrier: String = "",
) {
    @Transient
    val ipList: MutableList<IpInfo> = CopyOnWriteArrayList()

    @Transient
    var latelyIp: IpInfo? = null

    /** True while some address is unexpired and has not failed. */
    val isAddressAvailable: Boolean
        get() = ipList.any { !it.isExpire() && it.failCount == 0 }

    override fun toString() = "AddressInfo(host=$host, dnsType=$dnsType, carrier=$carrier, ipList=$ipList)"
}
