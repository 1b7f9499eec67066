package com.heytap.nearx.taphttp.statitics.bean

/**
 * Stand-in for the outside statistics SDK's record of one HTTP call (served by no registry): the
 * times of each leg, the protocol and address, and the QUIC times, as the listener fills them in.
 */
class CallStat(val host: String, val path: String, val networkType: String) {
    val httpStat = HttpStat()
    val commonStat = CommonStat()
    val quicStat = QuicStat()
    var bodyException = false

    /** One entry per leg in each list. */
    class HttpStat {
        val dnsTimes = mutableListOf<Long>()
        val connectTimes = mutableListOf<Long>()
        val tlsTimes = mutableListOf<Long>()
        val requestTimes = mutableListOf<Long>()
        val responseHeaderTimes = mutableListOf<Long>()
        val extraTimes = mutableListOf<String>()
        var bodyTime = 0L
    }

    class CommonStat {
        var protocol = ""
        /** The protocol of each connection the call acquired. */
        val protocols = mutableListOf<String>()
        var targetIp = ""
    }

    class QuicStat {
        var quicStartTime = 0L
        var quicDnsTime = 0L
        var quicConnectTime = 0L
        var quicHeaderTime = 0L
        var quicBodyTime = 0L
        var quicRtt = 0L
        val quicErrorMessage = mutableListOf<String>()
        var quicDomain = ""
    }

    override fun toString() = "CallStat($host$path on $networkType, ${commonStat.protocol} ${commonStat.targetIp}, " +
        "dns=${httpStat.dnsTimes} connect=${httpStat.connectTimes} tls=${httpStat.tlsTimes} " +
        "request=${httpStat.requestTimes} headers=${httpStat.responseHeaderTimes} body=${httpStat.bodyTime})"
}

/** A repeated DNS, connect or TLS interval of one leg. */
class ExtraTime {
    var dns = 0L
    var connect = 0L
    var tls = 0L

    fun reset() {
        dns = 0L
        connect = 0L
        tls = 0L
    }

    override fun toString() = "dns=$dns,connect=$connect,tls=$tls"
}
