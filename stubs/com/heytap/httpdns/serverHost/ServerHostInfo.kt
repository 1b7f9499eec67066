package com.heytap.httpdns.serverHost

import app.support.Weighted
import db.Column

/**
 * Stand-in for the HTTP-DNS SDK's DNS-server entry (a row of the DNS database): one server of
 * the dispatcher `presetHost` for a carrier, valid until `expiredAt`. Host "-" means "no server,
 * use the dispatcher's domain".
 */
class ServerHostInfo(
    @Column(unique = true) var presetHost: String = "",
    @Column(unique = true) var carrier: String? = "",
) : Weighted {
    @Column(unique = true)
    var host: String? = ""
    var expiredAt: Long = 0
    var scheme: String = "http"
    var port: Int = 0
    var weight: Int = 0

    val isValid: Boolean
        get() = !host.isNullOrEmpty() && port in 1..65535

    val isExpired: Boolean
        get() = expiredAt < System.currentTimeMillis()

    fun isMatched(host: String, backupHost: String?): Boolean = presetHost == host && carrier.orEmpty() == backupHost.orEmpty()

    override fun weight() = weight

    override fun toString() = "ServerHostInfo($scheme://$host:$port of $presetHost, carrier=$carrier, expiredAt=$expiredAt)"
}
