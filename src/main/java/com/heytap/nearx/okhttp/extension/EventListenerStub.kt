/*
 * Fans out each network event of a call to up to six optional sinks: a wrapped EventListener, an
 * EventReporter that gets CallEvent codes, two track helpers, a Hubble binder and a weak-network
 * detector. Each overridden callback calls super first, then the wrapped listener, then the
 * reporter, then the helpers, and skips any sink that is null. The helpers exist only when an
 * HttpStatHelper was supplied. The extra non-override methods (race hooks, log, streamFailed and
 * the three-argument secureConnectEnd) must be called on this class directly, and they reach only
 * the track helper or the detector. The instance also counts route attempts: tryRequest records an
 * attempt and retryCount reads it back.
 */
package com.heytap.nearx.okhttp.extension

import app.support.EventReporter
import app.support.Taggable
import cache.CallEvent
import com.heytap.nearx.okhttp.extension.hubble.HubbleCallBinder
import com.heytap.nearx.okhttp.extension.hubble.weaknet.WeakNetDetectManager
import com.heytap.nearx.okhttp.extension.track.CallTrackHelper
import com.heytap.nearx.okhttp.extension.track.OldCallTrackHelper
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.heytap.nearx.okhttp.extension.weaknetdetect.WeakNetDetect
import com.heytap.nearx.okhttp.extension.weaknetdetect.WeakNetSendUtil
import com.heytap.nearx.okhttp6.Call
import com.heytap.nearx.okhttp6.Connection
import com.heytap.nearx.okhttp6.EventListener
import com.heytap.nearx.okhttp6.Handshake
import com.heytap.nearx.okhttp6.Protocol
import com.heytap.nearx.okhttp6.Request
import com.heytap.nearx.okhttp6.Response
import com.heytap.nearx.okhttp6.Route
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.bean.ExtraTime
import app.util.HostUtils
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Retry counts live in this instance, so every call that reports through the same instance shares
 * them.
 */
internal class EventListenerStub(
    private val eventListener: EventListener?,
    private val statHelper: HttpStatHelper?,
    private val dispatcher: EventReporter?
) : EventListener() {

    private var connectTime = 0L
    private var dnsTime = 0L
    private var requestTime = 0L
    private var responseHeaderTime = 0L
    private var tlsTime = 0L

    /**
     * Both track helpers are null when statHelper is null, which turns off all trace recording.
     */
    private val trackHelper = statHelper?.let { CallTrackHelper(it) }
    private val oldTrackHelper = statHelper?.let { OldCallTrackHelper(it) }
    /**
     * The Hubble binder needs a stat helper and a manager for its logger whose isHubbleOpen is
     * true. Comparing the nullable result with == true treats a missing manager or flag as off.
     * The flag is read once at construction.
     */
    private val hubbleCallBinder =
            if (statHelper?.let { WeakNetDetectManager.getInstance(it.getLogger())?.isHubbleOpen } == true) {
                HubbleCallBinder(statHelper)
            } else {
                null
            }

    /**
     * Built only when a stat helper exists and detection is supported, both checked once at
     * construction.
     */
    private val weakNetDetect = if (statHelper != null && WeakNetSendUtil.isSupportDetect) WeakNetDetect(statHelper) else null

    /**
     * Routes tried so far, kept in insertion order. Each entry carries its own mutable retryCount,
     * and lookups match by equality, not identity.
     */
    private var tryedRoutes = LinkedHashSet<Route>()

    private var extraTime: ExtraTime =
            ExtraTime()

    /**
     * Adapts the call to the reporter's Taggable type. Each tag lookup goes to call.request() when
     * it is made, rather than to a copy of the tags, and every report gets a new adapter.
     */
    private fun toTaggable(call: Call): Taggable = object : Taggable {
        override fun <T : Any?> tag(type: Class<out T>): T? {
            return call.request().tag(type)
        }
    }

    /**
     * Exposes the same stat helper the trackers were built from.
     */
    fun getStatHelper(): HttpStatHelper? {
        return statHelper
    }

    /**
     * Nothing in the callbacks catches exceptions, so a sink that throws stops the sinks after it
     * in the order base class, wrapped listener, reporter, helpers.
     */
    override fun callEnd(call: Call) {
        super.callEnd(call)
        eventListener?.callEnd(call)
        dispatcher?.report(CallEvent.CALL_END, toTaggable(call))
        trackHelper?.callEnd(call)
        hubbleCallBinder?.onCallSuc()
        oldTrackHelper?.callEnd(call)
        weakNetDetect?.callEnd(call)
    }

    /**
     * Mirrors callEnd; the reporter gets the IOException as an extra argument after the tag
     * adapter, and the Hubble binder gets both the call and the exception.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        eventListener?.callFailed(call, ioe)
        dispatcher?.report(CallEvent.CALL_FAILED, toTaggable(call), ioe)
        trackHelper?.callFailed(call, ioe)
        hubbleCallBinder?.onCallFailed(call, ioe)
        oldTrackHelper?.callFailed(call, ioe)
        weakNetDetect?.callFailed(call, ioe)
    }

    /**
     * The weak-network detector is not called from callStart or dnsStart.
     */
    override fun callStart(call: Call) {
        super.callStart(call)
        eventListener?.callStart(call)
        dispatcher?.report(CallEvent.CALL_START, toTaggable(call))
        trackHelper?.callStart(call)
        hubbleCallBinder?.onCallStart()
        oldTrackHelper?.callStart(call)
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        eventListener?.connectEnd(call, inetSocketAddress, proxy, protocol)
        // Despite the name, host holds the request's full URL string, not just its host.
        val host = call.request().url.toString()
        // A null protocol is replaced with a plain Any(), so the reporter always gets a value in
        // that slot and host stays at a fixed position.
        dispatcher?.report(
            CallEvent.CONNECTION_END,
            toTaggable(call),
            inetSocketAddress,
            proxy,
            protocol ?: Any(),
            host
        )
        trackHelper?.connectEnd(call, inetSocketAddress, proxy, protocol)
        hubbleCallBinder?.onConnectSuc()
        oldTrackHelper?.connectEnd(call, inetSocketAddress, proxy, protocol)
        weakNetDetect?.connectEnd(call, protocol)
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        eventListener?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        dispatcher?.report(
            CallEvent.CONNECTION_FAILED,
            toTaggable(call),
            inetSocketAddress,
            proxy,
            ioe
        )
        trackHelper?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        hubbleCallBinder?.onConnectFail()
        oldTrackHelper?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        // The detector takes the exception before the protocol, an argument order unlike the other
        // sinks.
        weakNetDetect?.connectFailed(call, ioe, protocol)
    }

    /**
     * Socket-level completion reaches only the wrapped listener, the new tracker and the detector;
     * the reporter, Hubble and the old tracker do not see it.
     */
    override fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectSocketEnd(call, inetSocketAddress, proxy)
        eventListener?.connectSocketEnd(call, inetSocketAddress, proxy)
        trackHelper?.connectSocketEnd(call, inetSocketAddress, proxy)
        weakNetDetect?.connectSocketEnd(call)
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        eventListener?.connectStart(call, inetSocketAddress, proxy)
        dispatcher?.report(CallEvent.CONNECTION_START, toTaggable(call), inetSocketAddress, proxy)
        trackHelper?.connectStart(call, inetSocketAddress, proxy)
        hubbleCallBinder?.onConnectStart(call, inetSocketAddress)
        oldTrackHelper?.connectStart(call, inetSocketAddress, proxy)
        weakNetDetect?.connectStart(call, inetSocketAddress)
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        eventListener?.connectionAcquired(call, connection)
        // Uses the route's socket address, or an empty string when there is none, so the reporter
        // never receives null.
        dispatcher?.report(
            CallEvent.CONNECTION_ACQUIRED,
            toTaggable(call),
            connection.route().socketAddress() ?: ""
        )
        trackHelper?.connectionAcquired(call, connection)
        hubbleCallBinder?.connectionAcquired(call, connection)
        oldTrackHelper?.connectionAcquired(call, connection)
        weakNetDetect?.connectionAcquired(call, connection)
    }

    /**
     * Release reaches only the wrapped listener, the reporter and the new tracker.
     */
    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        eventListener?.connectionReleased(call, connection)
        dispatcher?.report(CallEvent.CONNECTION_RELEASED, toTaggable(call), connection)
        trackHelper?.connectionReleased(call, connection)
    }

    override fun dnsEnd(
        call: Call,
        domainName: String,
        inetAddressList: List<InetAddress>
    ) {
        super.dnsEnd(call, domainName, inetAddressList)
        eventListener?.dnsEnd(call, domainName, inetAddressList)
        dispatcher?.report(CallEvent.DNS_END, toTaggable(call), domainName, inetAddressList)
        trackHelper?.dnsEnd(call, domainName, inetAddressList)
        hubbleCallBinder?.onDnsEnd(inetAddressList)
        oldTrackHelper?.dnsEnd(call, domainName, inetAddressList)
        weakNetDetect?.dnsEnd(call, inetAddressList)
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        eventListener?.dnsStart(call, domainName)
        dispatcher?.report(CallEvent.DNS_START, toTaggable(call), domainName)
        trackHelper?.dnsStart(call, domainName)
        hubbleCallBinder?.onDnsStart(call)
        oldTrackHelper?.dnsStart(call, domainName)
    }

    /**
     * The three log overloads only forward to the new tracker and do nothing without a stat
     * helper; they differ in which timeouts they pass.
     */
    fun log(
        connectTimeout: Int,
        retryCount: Int,
        route: Route?
    ) {
        trackHelper?.log(connectTimeout, retryCount, route)
    }

    fun log(
        protocol: String,
        connectTimo: Int,
        retryCount: Int,
        preConnectRoute: Route?
    ) {
        trackHelper?.log(protocol, connectTimo, retryCount, preConnectRoute)
    }

    fun log(
        protocol: String,
        readTimeout: Int,
        writeTimeout: Int,
        retryCount: Int,
        route: Route?
    ) {
        trackHelper?.log(
            protocol, readTimeout, writeTimeout, retryCount, route
        )
    }

    /**
     * Stream creation is not sent to the reporter or to Hubble.
     */
    override fun newSteam(call: Call) {
        super.newSteam(call)
        eventListener?.newSteam(call)
        trackHelper?.newSteam(call)
        oldTrackHelper?.newSteam(call)
        weakNetDetect?.newSteam(call)
    }

    /**
     * The race hooks are not EventListener callbacks, so the connection code must call them here;
     * without a stat helper they do nothing.
     */
    fun raceQuicResult(call: Call, pickResult: Boolean, e: Throwable?) {
        trackHelper?.raceQuicResult(call, pickResult, e)
    }

    fun raceQuicStart(call: Call, quicConnectTime: Int) {
        trackHelper?.raceQuicStart(call, quicConnectTime)
    }

    fun raceStart(call: Call) {
        trackHelper?.raceStart(call)
    }

    /**
     * The tracker gets the exception and the original protocol but not hasConnect. The detector
     * gets pickResult and hasConnect but neither the exception nor the protocol.
     */
    fun raceTcpResult(
        call: Call,
        pickResult: Boolean,
        e: Throwable?,
        origResult: Protocol?,
        hasConnect: Long
    ) {
        trackHelper?.raceTcpResult(call, pickResult, e, origResult)
        weakNetDetect?.raceTcpResult(call,pickResult,hasConnect)
    }

    fun raceTcpStart(call: Call) {
        trackHelper?.raceTcpStart(call)
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        eventListener?.requestBodyEnd(call, byteCount)
        dispatcher?.report(CallEvent.REQUEST_BODY_END, toTaggable(call), byteCount)
        trackHelper?.requestBodyEnd(call, byteCount)
        oldTrackHelper?.requestBodyEnd(call,byteCount)
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        eventListener?.requestBodyStart(call)
        dispatcher?.report(CallEvent.REQUEST_BODY_START, toTaggable(call))
        trackHelper?.requestBodyStart(call)
        oldTrackHelper?.requestBodyStart(call)
    }

    /**
     * requestEnd and responseEnd carry no CallEvent and reach only the wrapped listener and the
     * new tracker.
     */
    override fun requestEnd(call: Call, success: Boolean) {
        super.requestEnd(call, success)
        eventListener?.requestEnd(call, success)
        trackHelper?.requestEnd(call, success)
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        eventListener?.requestHeadersEnd(call, request)
        dispatcher?.report(CallEvent.REQUEST_HEADER_END, toTaggable(call), request)
        trackHelper?.requestHeadersEnd(call, request)
        oldTrackHelper?.requestHeadersEnd(call, request)
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        eventListener?.requestHeadersStart(call)
        dispatcher?.report(CallEvent.REQUEST_HEADER_START, toTaggable(call))
        trackHelper?.requestHeadersStart(call)
        hubbleCallBinder?.onHeaderStart()
        oldTrackHelper?.requestHeadersStart(call)
    }

    /**
     * Left empty, with no call to super or to the wrapped listener. The byte count is handled by
     * the three-argument overload below, which forwards both forms.
     */
    override fun responseBodyEnd(call: Call, byteCount: Long) {

    }

    /**
     * Forwards both the two- and three-argument forms, so a wrapped listener that overrides only
     * one of them still gets the event. The reporter and the old tracker get only the byte count.
     */
    override fun responseBodyEnd(call: Call, byteCount: Long, connection: Connection) {
        super.responseBodyEnd(call, byteCount, connection)
        eventListener?.responseBodyEnd(call, byteCount)
        eventListener?.responseBodyEnd(call, byteCount, connection)
        dispatcher?.report(CallEvent.RESPONSE_BODY_END, toTaggable(call), byteCount)
        trackHelper?.responseBodyEnd(call, byteCount, connection)
        oldTrackHelper?.responseBodyEnd(call,byteCount)
        weakNetDetect?.responseBodyEnd(call,connection)
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        eventListener?.responseBodyStart(call)
        dispatcher?.report(CallEvent.RESPONSE_BODY_START, toTaggable(call))
        trackHelper?.responseBodyStart(call)
        oldTrackHelper?.responseBodyStart(call)
    }

    override fun responseEnd(call: Call, success: Boolean, errorMsg: Response?) {
        super.responseEnd(call, success, errorMsg)
        eventListener?.responseEnd(call, success, errorMsg)
        trackHelper?.responseEnd(call, success, errorMsg)
    }

    override fun responseHeadersEnd(call: Call, response: Response, connection: Connection) {
        super.responseHeadersEnd(call, response, connection)
        // As with responseBodyEnd, both overloads go to the wrapped listener.
        eventListener?.responseHeadersEnd(call, response)
        eventListener?.responseHeadersEnd(call, response, connection)
        dispatcher?.report(CallEvent.RESPONSE_HEADER_END, toTaggable(call), response)
        val req = call.request()
        // Stores a category of the status code on the request before any helper runs, so it is set
        // even if a later helper throws.
        RequestExtFunc.setLastResponseCode(req, HostUtils.responseCodeCategory(response.code))
        trackHelper?.responseHeadersEnd(call, response, connection)
        oldTrackHelper?.responseHeadersEnd(call, response)
        weakNetDetect?.responseHeadersEnd(call,connection)
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        eventListener?.responseHeadersStart(call)
        dispatcher?.report(CallEvent.RESPONSE_HEADER_START, toTaggable(call))
        trackHelper?.responseHeadersStart(call)
        hubbleCallBinder?.onHeaderSuc()
        oldTrackHelper?.responseHeadersStart(call)
    }

    /**
     * Returns the retry count stored on the tried route equal to preConnectRoute, or 0 for a null
     * or untried route. The hash codes are compared before equals, and the first match in
     * insertion order wins. For example, after tryRequest(a) has run twice on a route a that
     * started at 0, retryCount(b) for a route b equal to a returns 2.
     */
    fun retryCount(preConnectRoute: Route?): Int {
        return preConnectRoute?.run {
            tryedRoutes.filter { r: Route ->
                r.hashCode() == hashCode() && r == this
            }.run {
                if (isNotEmpty()) first().retryCount else 0
            }
        } ?: 0
    }

    /**
     * Not an override: it adds tlsResume, which only the new tracker receives, and still calls the
     * base two-argument version. A null handshake becomes Any() for the reporter, and host is
     * again the full URL string.
     */
    fun secureConnectEnd(call: Call, handshake: Handshake?,tlsResume: Int?) {
        super.secureConnectEnd(call, handshake)
        eventListener?.secureConnectEnd(call, handshake)
        val host = call.request().url.toString()
        dispatcher?.report(
            CallEvent.SECURE_CONNECT_END,
            toTaggable(call),
            handshake ?: Any(),
            host
        )
        trackHelper?.secureConnectEnd(call, handshake,tlsResume)
        oldTrackHelper?.secureConnectEnd(call, handshake)
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        eventListener?.secureConnectStart(call)
        dispatcher?.report(CallEvent.SECURE_CONNECT_START, toTaggable(call))
        trackHelper?.secureConnectStart(call)
        oldTrackHelper?.secureConnectStart(call)
    }

    /**
     * Stream failures reach only the new tracker.
     */
    fun streamFailed(call: Call, e: Exception) {
        trackHelper?.streamFailed(call, e)
    }

    /**
     * Records one attempt for preConnectRoute and does nothing when it is null. If an equal route
     * is already stored, that stored object's retryCount is incremented and the passed object is
     * left unchanged. Otherwise the passed route is incremented and added. For example, passing a
     * with retryCount 0 makes it 1 and stores it. Passing a distinct but equal route b then raises
     * a to 2, while b stays at 0.
     */
    fun tryRequest(preConnectRoute: Route?) {
        preConnectRoute?.apply {
            // Inside apply, this and hashCode() refer to preConnectRoute, so each stored route is
            // compared against the passed one.
            tryedRoutes.filter { r: Route ->
                r.hashCode() == hashCode() && r == this
            }.run {
                if (isNotEmpty()) first().also {
                    it.retryCount++
                } else this@apply.also {
                    it.retryCount++
                    tryedRoutes.add(it)
                }
            }
        }
    }
}
