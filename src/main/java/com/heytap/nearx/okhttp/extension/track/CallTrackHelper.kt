/*
 * Every public method here goes through track(), which writes one debug line tagged "CallTrack".
 * The line holds the request URL, the milliseconds since `start`, the event name and the chosen
 * details. callStart resets `start`, so offsets count from the latest call start on this helper.
 * The three log overloads pass no call, so their URL prints as null. Some methods take parameters
 * they do not log, such as the proxy in connectSocketEnd or the connection in responseHeadersEnd.
 */
package com.heytap.nearx.okhttp.extension.track

import com.heytap.nearx.okhttp6.Call
import com.heytap.nearx.okhttp6.Connection
import com.heytap.nearx.okhttp6.Handshake
import com.heytap.nearx.okhttp6.Protocol
import com.heytap.nearx.okhttp6.Request
import com.heytap.nearx.okhttp6.Response
import com.heytap.nearx.okhttp6.Route
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * The call tracker: writes each event of a call, with what it tells (addresses, protocol, code,
 * bytes, route retries and race results) and the time since the call started, to the debug log.
 */
class CallTrackHelper(statHelper: HttpStatHelper) {
    /**
     * The logger is read once, at construction.
     */
    private val logger = statHelper.logger
    /**
     * This is set at construction, so events that arrive before callStart still get an offset,
     * counted from when the helper was made.
     */
    private var start = System.currentTimeMillis()

    /**
     * The details are joined with single spaces, and a null detail prints as "null". For example,
     * a dnsEnd 12 ms after callStart logs "<url> +12ms dnsEnd <host> [<addresses>]".
     */
    private fun track(event: String, call: Call?, vararg details: Any?) {
        // A null call gives a null URL in the format's first slot.
        logger.debug("CallTrack", "%s +%dms %s %s", null, call?.request()?.url, System.currentTimeMillis() - start,
            event, details.joinToString(" "))
    }

    fun callStart(call: Call) {
        // `start` is reset before logging, so the callStart line itself shows an offset near 0.
        start = System.currentTimeMillis()
        track("callStart", call)
    }

    fun callEnd(call: Call) = track("callEnd", call)
    fun callFailed(call: Call, ioe: IOException) = track("callFailed", call, ioe)
    fun dnsStart(call: Call, domainName: String) = track("dnsStart", call, domainName)
    fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) = track("dnsEnd", call, domainName, inetAddressList)
    fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) = track("connectStart", call, inetSocketAddress, proxy)
    /**
     * The proxy is received but not logged.
     */
    fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) = track("connectSocketEnd", call, inetSocketAddress)
    fun secureConnectStart(call: Call) = track("secureConnectStart", call)
    /**
     * Only the TLS version is logged from the handshake; it is null when there was no handshake.
     */
    fun secureConnectEnd(call: Call, handshake: Handshake?, tlsResume: Int?) = track("secureConnectEnd", call, handshake?.tlsVersion(), tlsResume)
    fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) = track("connectEnd", call, inetSocketAddress, protocol)
    fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) =
        track("connectFailed", call, inetSocketAddress, protocol, ioe)
    /**
     * The route's socket address and the connection's protocol are logged.
     */
    fun connectionAcquired(call: Call, connection: Connection) = track("connectionAcquired", call, connection.route().socketAddress(), connection.protocol())
    fun connectionReleased(call: Call, connection: Connection) = track("connectionReleased", call, connection.route().socketAddress())
    /**
     * The logged event text is "newStream".
     */
    fun newSteam(call: Call) = track("newStream", call)
    fun requestHeadersStart(call: Call) = track("requestHeadersStart", call)
    fun requestHeadersEnd(call: Call, request: Request) = track("requestHeadersEnd", call, request.method())
    fun requestBodyStart(call: Call) = track("requestBodyStart", call)
    fun requestBodyEnd(call: Call, byteCount: Long) = track("requestBodyEnd", call, byteCount)
    fun requestEnd(call: Call, success: Boolean) = track("requestEnd", call, success)
    fun responseHeadersStart(call: Call) = track("responseHeadersStart", call)
    /**
     * Only the status code is logged; the connection is not.
     */
    fun responseHeadersEnd(call: Call, response: Response, connection: Connection) = track("responseHeadersEnd", call, response.code)
    fun responseBodyStart(call: Call) = track("responseBodyStart", call)
    fun responseBodyEnd(call: Call, byteCount: Long, connection: Connection) = track("responseBodyEnd", call, byteCount)
    /**
     * The code is null when there is no response.
     */
    fun responseEnd(call: Call, success: Boolean, response: Response?) = track("responseEnd", call, success, response?.code)
    fun streamFailed(call: Call, e: Exception) = track("streamFailed", call, e)
    fun raceStart(call: Call) = track("raceStart", call)
    fun raceTcpStart(call: Call) = track("raceTcpStart", call)
    /**
     * This logs the pick result, the error if any, and the original protocol, in that order.
     */
    fun raceTcpResult(call: Call, pickResult: Boolean, e: Throwable?, origResult: Protocol?) = track("raceTcpResult", call, pickResult, e, origResult)
    fun raceQuicStart(call: Call, quicConnectTime: Int) = track("raceQuicStart", call, quicConnectTime)
    fun raceQuicResult(call: Call, pickResult: Boolean, e: Throwable?) = track("raceQuicResult", call, pickResult, e)
    /**
     * Here the URL is null, and the offset is measured from this helper's last callStart rather
     * than from any given call.
     */
    fun log(connectTimeout: Int, retryCount: Int, route: Route?) = track("connect", null, connectTimeout, retryCount, route?.socketAddress())
    fun log(protocol: String, connectTimeout: Int, retryCount: Int, route: Route?) =
        track("connect", null, protocol, connectTimeout, retryCount, route?.socketAddress())
    /**
     * The event text is "stream", followed by the protocol, read and write timeouts, retry count
     * and route address.
     */
    fun log(protocol: String, readTimeout: Int, writeTimeout: Int, retryCount: Int, route: Route?) =
        track("stream", null, protocol, readTimeout, writeTimeout, retryCount, route?.socketAddress())
}
