/*
 * Collects timing statistics for each HTTP call from the client's event callbacks and passes them
 * to HttpStatHelper. Each callback first stamps a mark on the call's time stat from CallExtFunc.
 * It then reads the CallStat that callStart attached to the call and derives a phase interval from
 * two stamped fields. Durations for DNS, connect, TLS, request and response headers are kept in
 * instance fields. recordH2Time appends them to the CallStat when headers finish a call, when the
 * call fails, or when a new stream follows a redirect. Callbacks that find no CallStat record
 * nothing, so callStart must run first.
 */
package com.heytap.nearx.okhttp.extension.track

import android.os.SystemClock
import app.dns.DnsType
import com.heytap.nearx.okhttp.extension.util.CallExtFunc
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.heytap.nearx.okhttp6.Call
import com.heytap.nearx.okhttp6.Connection
import com.heytap.nearx.okhttp6.Handshake
import com.heytap.nearx.okhttp6.Protocol
import com.heytap.nearx.okhttp6.Request
import com.heytap.nearx.okhttp6.Response
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import com.heytap.nearx.taphttp.statitics.bean.ExtraTime
import app.util.HostUtils
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

class OldCallTrackHelper(private val statHelper: HttpStatHelper) {

    private val logger = statHelper.logger

    /**
     * Built once at construction, so the id is that of the constructing thread, not of the threads
     * that later deliver callbacks.
     */
    private val TAG = "OldCallTrackHelper ${Thread.currentThread().id}"

    /**
     * Holds the duration of a phase that runs a second time in the same attempt. It is flushed
     * into extraTimes and reset on connection acquire or connect failure, and reset on redirect.
     */
    private var extraTime = ExtraTime()

    /**
     * The latest duration of each phase; recordH2Time reads these and redirectReset zeroes them.
     */
    private var dnsTime = 0L

    private var connectTime = 0L

    private var requestTime = 0L

    private var responseHeaderTime = 0L

    private var tlsTime = 0L

    private fun getCallStat(call: Call) = CallExtFunc.getCallStat(call)

    //quic
    private fun isQuic(protocol: String) = protocol == Protocol.HTTP_3.name

    /**
     * Appends one entry to each of the five lists, so entry i in every list belongs to the same
     * attempt.
     */
    private fun recordH2Time(callStat: CallStat) {
        callStat.httpStat.dnsTimes.add(dnsTime)
        callStat.httpStat.connectTimes.add(connectTime)
        callStat.httpStat.tlsTimes.add(tlsTime)
        callStat.httpStat.requestTimes.add(requestTime)
        callStat.httpStat.responseHeaderTimes.add(responseHeaderTime)
    }

    /**
     * Zeroing the durations makes the next attempt's first DNS, connect or TLS count as its main
     * time, not as extra time, because those checks test for a value above 0.
     */
    private fun redirectReset(callStat: CallStat) {
        dnsTime = 0L
        connectTime = 0L
        tlsTime = 0L
        requestTime = 0L
        responseHeaderTime = 0L
        extraTime.reset()

        //重置拿到真实的协议
        callStat.commonStat.protocol = ""
        // Restarts the QUIC clock and clears its per-attempt values so the redirected attempt is
        // measured on its own.
        callStat.apply {
            quicStat.apply {
                quicStartTime = SystemClock.uptimeMillis()
                quicDnsTime = 0L
                quicConnectTime = 0L
                quicHeaderTime = 0L
                quicErrorMessage.clear()
            }
        }
    }

    private fun setCallStat(call: Call, callStat: CallStat) {
        CallExtFunc.setCallStat(call, callStat)
    }

    fun callEnd(call: Call) {
        CallExtFunc.getTimeStat(call)?.apply { markRetryEnd() }
        val callStat = getCallStat(call)
        callStat?.let {
            val isQuic = isQuic(it.commonStat.protocol)
            // retryStartTime and requestEndTime come from the call's time stat. The marks before
            // them are markRequestEnd in responseBodyStart and markRetryStart in responseBodyEnd,
            // so the protocol picks whether the gap is stored as QUIC or HTTP body time.
            CallExtFunc.getTimeStat(call)?.apply {
                if (isQuic) {
                    callStat.quicStat.apply {
                        quicBodyTime = retryStartTime - requestEndTime
                        statHelper.callQuicBody(callStat, true)
                    }

                } else {
                    callStat.httpStat.apply {
                        bodyTime = retryStartTime - requestEndTime
                        statHelper.callHttpBody(callStat, true)
                    }

                }
            }
        }
    }

    fun callFailed(call: Call, ioe: IOException) {
        CallExtFunc.getTimeStat(call)?.apply { markRetryEnd() }
        val callStat = getCallStat(call)
        callStat?.let {
            statHelper.callException(callStat, ioe)
            CallExtFunc.getTimeStat(call)?.apply {
                // Request time is recomputed here. For example, responseEndTime 500 and
                // requestSentTime 320 give 180. Header time is 0 because no headers arrived.
                requestTime = responseEndTime - requestSentTime
                responseHeaderTime = 0L
                recordH2Time(callStat)
            }

            // The failure is reported as the end of the call first, then as the end of the body,
            // under the protocol last stored.
            statHelper.callEnd(callStat, false)

            if (isQuic(callStat.commonStat.protocol)) {
                statHelper.callQuicBody(callStat, false)
            } else {
                statHelper.callHttpBody(callStat, false)
            }
        }
    }

    fun callStart(call: Call) {
        CallExtFunc.getTimeStat(call)?.apply { markRequestStart() }
        val url = call.request().url
        // If callStart returns null, no CallStat is attached and every later callback skips its
        // statistics.
        statHelper?.run {
            callStart(
                url.host(),
                url.encodedPath(),
                call.request().networkType()
            )?.let { setCallStat(call, it) }
        }
    }

    fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        CallExtFunc.getTimeStat(call)?.apply { markConnectEnd() }
        val callStat = CallExtFunc.getCallStat(call)
        callStat?.let {
            CallExtFunc.getTimeStat(call)?.apply {
                // For example, a first connect of 120 ms sets connectTime to 120. A second connect
                // of 80 ms in the same attempt then sets both extraTime.connect and connectTime to
                // 80.
                val connectInterval = connectEndTime - connectStartTime
                if (connectTime > 0L) {
                    extraTime.connect = connectInterval
                }
                connectTime = connectInterval
                callStat.quicStat.run {
                    quicConnectTime = connectInterval
                }
            }
        }
    }

    fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        CallExtFunc.getTimeStat(call)?.apply { markConnectionDone() }
        val callStat = CallExtFunc.getCallStat(call)
        callStat?.let {
            it.commonStat.targetIp = CallExtFunc.getTargetIp(call) ?: ""
            val isQuic = isQuic(it.commonStat.protocol)
            if (isQuic) {
                it.quicStat.quicRtt = CallExtFunc.getQuicRtt(call) ?: 0L
            }
            // A null protocol is stored as "HTTP", which isQuic treats as not QUIC.
            it.commonStat.protocol = protocol?.name ?: "HTTP"
            it.httpStat.extraTimes.add(extraTime.toString())
            extraTime.reset()
            statHelper.connFailed(
                it,
                HostUtils.orEmpty(
                    inetSocketAddress.address?.hostAddress
                ),
                DnsType.nameOf(HostUtils.orZero(CallExtFunc.getConnectRouteType(call))),
                ioe
            )


        }
    }

    fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {

    }

    fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        CallExtFunc.getTimeStat(call)?.apply { markConnectStart() }
        // The QUIC RTT is cleared at every connect start, so connectFailed reads only a value set
        // during this connect.
        CallExtFunc.setQuicRtt(call, 0)
    }

    fun connectionAcquired(call: Call, connection: Connection) {
        val callStat = getCallStat(call)
        CallExtFunc.setNetworkType(
            call,
            connection.route().address().network
        )
        val targetIp = HostUtils.orEmpty(connection.route().socketAddress().address?.hostAddress)
        callStat?.let {
            it.commonStat.targetIp = targetIp
            it.commonStat.protocol = HostUtils.orEmpty(connection.protocol()?.name)
            it.httpStat.extraTimes.add(extraTime.toString())
            extraTime.reset()
            statHelper.connAcquire(
                it,
                HostUtils.orEmpty(connection.route().socketAddress().address?.hostAddress),
                DnsType.nameOf(HostUtils.orZero(connection.route().dnsType)),
                connection.route().address().network
            )
            // InetAddress.hostName can perform a reverse lookup when the address was created
            // without a name.
            connection.route().socketAddress().address?.hostName?.let { hostName ->
                it.quicStat.quicDomain = hostName
            }

        }

        call.request().apply {
            RequestExtFunc.setTargetIP(this, targetIp)
        }
    }

    fun connectionReleased(call: Call, connection: Connection) {

    }

    fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        CallExtFunc.getTimeStat(call)?.apply { markDnsEnd() }
        val callStat = getCallStat(call)
        callStat?.let {
            CallExtFunc.getTimeStat(call)?.apply {
                // For example, a DNS end at 40 and start at 10 give 30. If an earlier lookup
                // already set dnsTime, the 30 also goes to extraTime.dns.
                val dnsInterval = dnsEndTime - dnsStartTime

                if (dnsTime > 0L) {
                    extraTime.dns = dnsInterval
                }
                dnsTime = dnsInterval
                callStat.quicStat.quicDnsTime = dnsInterval
            }
        }
    }

    fun dnsStart(call: Call, domainName: String) {
        CallExtFunc.getTimeStat(call)?.apply { markDnsStart() }
        val callStat = getCallStat(call)
        callStat?.let {
            it.quicStat.run {
                quicDomain = domainName
            }
        }

    }

    fun newSteam(call: Call) {
        val callStat = getCallStat(call)
        //大于1代表有redirect
        if (callStat != null && callStat.commonStat.protocols.size > 1) {
            // The previous attempt's durations are appended before the reset clears them, so this
            // order cannot be swapped.
            recordH2Time(callStat)
            redirectReset(callStat)
        }
    }

    fun requestBodyEnd(call: Call, byteCount: Long) {
        // The mark called in each of these body and header callbacks does not share the callback's
        // name. Intervals elsewhere read the fields these marks stamp, so moving a mark changes
        // those intervals.
        CallExtFunc.getTimeStat(call)?.apply {
            markFirstByte()
        }
    }

    fun requestBodyStart(call: Call) {
        CallExtFunc.getTimeStat(call)?.apply {
            markResponseStart()
        }

    }

    fun requestEnd(call: Call, isSuccess: Boolean) {

    }

    fun requestHeadersEnd(call: Call, request: Request) {
        CallExtFunc.getTimeStat(call)?.apply { markTimeout() }

    }

    fun requestHeadersStart(call: Call) {
        CallExtFunc.getTimeStat(call)?.apply { markRequestSent() }
    }

    fun responseBodyEnd(call: Call, byteCount: Long) {
        CallExtFunc.getTimeStat(call)?.apply {
            markRetryStart()
        }
    }

    fun responseBodyStart(call: Call) {
        CallExtFunc.getTimeStat(call)?.apply {
            markRequestEnd()
        }
    }

    fun responseEnd(call: Call, isSuccess: Boolean, response: Response?) {

    }

    fun responseHeadersEnd(call: Call, response: Response) {
        CallExtFunc.getTimeStat(call)?.apply {
            markCallEnd()
        }
        val callStat = getCallStat(call)
        callStat?.let {
            val code = HostUtils.orZero(response.code)
            statHelper.callResponseHeadersEnd(it, code)
            CallExtFunc.getTimeStat(call)?.apply {
                if (isQuic(it.commonStat.protocol)) {
                    it.quicStat.run {
                        // markCallEnd ran at the top of this callback and markRequestSent in
                        // requestHeadersStart, so this spans request headers to response headers.
                        quicHeaderTime = callEndTime - requestSentTime
                        statHelper.callQuicEnd(callStat, true)
                    }

                }
                responseHeaderTime = callEndTime - requestSentTime
            }

            // For example, 302 skips this block and the attempt is recorded later by newSteam.
            // Codes 200, 404, or 0 from orZero record the attempt and end the call.
            if (code !in 300..399) {
                // a non-redirect response finishes the call
                recordH2Time(callStat)
                statHelper.callEnd(callStat, true)
                callStat.bodyException = true

            }

        }

    }

    fun responseHeadersStart(call: Call) {
        CallExtFunc.getTimeStat(call)?.apply {
            markResponseEnd()
        }
        if (getCallStat(call) != null) {
            CallExtFunc.getTimeStat(call)?.apply {
                // markResponseEnd has just run, so this spans request headers to the start of
                // response headers. responseHeadersEnd later overwrites responseHeaderTime but not
                // this value.
                requestTime = responseEndTime - requestSentTime
            }
        }
    }

    fun secureConnectEnd(call: Call, handshake: Handshake?) {
        CallExtFunc.getTimeStat(call)?.apply { markSecureEnd() }
        val callStat = CallExtFunc.getCallStat(call)
        callStat?.let {
            CallExtFunc.getTimeStat(call)?.apply {
                // As with DNS and connect, a second handshake in one attempt also goes into
                // extraTime.tls.
                val tlsInterval = secureEndTime - secureStartTime
                if (tlsTime > 0L) {
                    extraTime.tls = tlsInterval
                }
                tlsTime = tlsInterval
            }

        }
    }

    fun secureConnectStart(call: Call) {
        CallExtFunc.getTimeStat(call)?.apply {
            markSecureStart()
        }
    }
}
