package com.heytap.nearx.okhttp.extension.util

import app.util.TimeUtils
import com.heytap.nearx.okhttp6.Call
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import java.util.WeakHashMap

/**
 * What the extension keeps beside each call, for as long as the call lives: its statistics
 * record, its timings and the QUIC round trip and network of its connection.
 */
object CallExtFunc {
    private class Attachments {
        var callStat: CallStat? = null
        val timeStat = TimeStat()
        var quicRtt: Long? = null
        var network: String? = null
    }

    private val calls = WeakHashMap<Call, Attachments>()

    private fun of(call: Call) = synchronized(calls) { calls.getOrPut(call) { Attachments() } }

    fun getCallStat(call: Call): CallStat? = of(call).callStat

    fun setCallStat(call: Call, callStat: CallStat) {
        of(call).callStat = callStat
    }

    fun getTimeStat(call: Call): TimeStat? = of(call).timeStat

    /** The address of the connection last acquired for the call's request. */
    fun getTargetIp(call: Call): String? = RequestExtFunc.getTargetIP(call.request())

    fun getQuicRtt(call: Call): Long? = of(call).quicRtt

    fun setQuicRtt(call: Call, rtt: Long) {
        of(call).quicRtt = rtt
    }

    /** Where the address being connected came from (app.dns.DnsType): the engine tells none. */
    fun getConnectRouteType(call: Call): Int? = null

    fun setNetworkType(call: Call, network: String) {
        of(call).network = network
    }
}

/** The moments of a call, each set to the current time by its mark. */
class TimeStat {
    var requestStartTime = 0L
    var retryEndTime = 0L
    var dnsStartTime = 0L
    var dnsEndTime = 0L
    var connectStartTime = 0L
    var connectEndTime = 0L
    var connectionDoneTime = 0L
    var secureStartTime = 0L
    var secureEndTime = 0L
    var requestSentTime = 0L
    var timeoutTime = 0L
    var responseStartTime = 0L
    var firstByteTime = 0L
    var responseEndTime = 0L
    var callEndTime = 0L
    var requestEndTime = 0L
    var retryStartTime = 0L

    fun markRequestStart() { requestStartTime = TimeUtils.now() }
    fun markRetryEnd() { retryEndTime = TimeUtils.now() }
    fun markDnsStart() { dnsStartTime = TimeUtils.now() }
    fun markDnsEnd() { dnsEndTime = TimeUtils.now() }
    fun markConnectStart() { connectStartTime = TimeUtils.now() }
    fun markConnectEnd() { connectEndTime = TimeUtils.now() }
    fun markConnectionDone() { connectionDoneTime = TimeUtils.now() }
    fun markSecureStart() { secureStartTime = TimeUtils.now() }
    fun markSecureEnd() { secureEndTime = TimeUtils.now() }
    fun markRequestSent() { requestSentTime = TimeUtils.now() }
    fun markTimeout() { timeoutTime = TimeUtils.now() }
    fun markResponseStart() { responseStartTime = TimeUtils.now() }
    fun markFirstByte() { firstByteTime = TimeUtils.now() }
    fun markResponseEnd() { responseEndTime = TimeUtils.now() }
    fun markCallEnd() { callEndTime = TimeUtils.now() }
    fun markRequestEnd() { requestEndTime = TimeUtils.now() }
    fun markRetryStart() { retryStartTime = TimeUtils.now() }
}
