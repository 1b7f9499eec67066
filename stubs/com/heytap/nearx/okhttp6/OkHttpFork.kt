/*
 * Stand-in for the outside OkHttp fork's API (com.heytap.nearx.okhttp6, served by no registry): the
 * members the project calls, over the real OkHttp 3.12 (okhttp3). The engine side is
 * EventListener.forCall: it hands one real call's events to a fork listener, adding the fork's own
 * events (socket connected, new stream) and the connection to the response events.
 */
package com.heytap.nearx.okhttp6

import com.heytap.nearx.okhttp.extension.EventListenerStub
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Wraps the okhttp3 request, response, call, route and connection in thin fork-shaped types.
 * forCall builds one okhttp3 listener per call, and that listener keeps two pieces of state. One
 * is the last acquired Connection, which it reuses for connectionReleased and for the response
 * events. The other is the address and proxy of the connect in progress, which it clears once that
 * socket's end is reported. newSteam is raised just before requestHeadersStart. A listener that is
 * an EventListenerStub gets the three-argument secureConnectEnd, with null as its last argument.
 */
typealias Handshake = okhttp3.Handshake

/** The network of a request or an address: this engine binds none, so always the default one. */
private const val DEFAULT_NETWORK = "default"

/** OkHttp's protocols; OkHttp's QUIC is the fork's HTTP_3. */
enum class Protocol {
    HTTP_1_0, HTTP_1_1, SPDY_3, HTTP_2, H2_PRIOR_KNOWLEDGE, HTTP_3;

    companion object {
        fun of(protocol: okhttp3.Protocol?): Protocol? =
            protocol?.let { if (it == okhttp3.Protocol.QUIC) HTTP_3 else valueOf(it.name) }
    }
}

class Request(private val request: okhttp3.Request) {
    val url: okhttp3.HttpUrl get() = request.url()

    fun method(): String = request.method()

    fun <T> tag(type: Class<out T>): T? = request.tag(type)

    fun networkType(): String = DEFAULT_NETWORK
}

class Response(response: okhttp3.Response) {
    val code: Int = response.code()
}

class Call(call: okhttp3.Call) {
    private val request = Request(call.request())

    fun request(): Request = request
}

class Address(val network: String)

class Route(private val route: okhttp3.Route) {
    /** The attempts on this route, counted by the listener. */
    var retryCount = 0

    /** Where the address came from (app.dns.DnsType): this engine does not know. */
    val dnsType: Int? = null

    fun address() = Address(DEFAULT_NETWORK)

    fun socketAddress(): InetSocketAddress = route.socketAddress()

    override fun equals(other: Any?) = other is Route && other.route == route

    override fun hashCode() = route.hashCode()
}

class Connection(private val connection: okhttp3.Connection) {
    private val route = Route(connection.route())

    fun route() = route

    fun protocol(): Protocol? = Protocol.of(connection.protocol())
}

open class EventListener {
    open fun callStart(call: Call) {}
    open fun dnsStart(call: Call, domainName: String) {}
    open fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {}
    open fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {}
    open fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {}
    open fun secureConnectStart(call: Call) {}
    open fun secureConnectEnd(call: Call, handshake: Handshake?) {}
    open fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {}
    open fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {}
    open fun connectionAcquired(call: Call, connection: Connection) {}
    open fun connectionReleased(call: Call, connection: Connection) {}
    open fun newSteam(call: Call) {}
    open fun requestHeadersStart(call: Call) {}
    open fun requestHeadersEnd(call: Call, request: Request) {}
    open fun requestBodyStart(call: Call) {}
    open fun requestBodyEnd(call: Call, byteCount: Long) {}
    open fun requestEnd(call: Call, success: Boolean) {}
    open fun responseHeadersStart(call: Call) {}
    open fun responseHeadersEnd(call: Call, response: Response) {}
    open fun responseHeadersEnd(call: Call, response: Response, connection: Connection) {}
    open fun responseBodyStart(call: Call) {}
    open fun responseBodyEnd(call: Call, byteCount: Long) {}
    open fun responseBodyEnd(call: Call, byteCount: Long, connection: Connection) {}
    open fun responseEnd(call: Call, success: Boolean, errorMsg: Response?) {}
    open fun callEnd(call: Call) {}
    open fun callFailed(call: Call, ioe: IOException) {}

    /** The engine side: an OkHttp listener for the real [call] that hands its events to this listener. */
    fun forCall(call: okhttp3.Call): okhttp3.EventListener {
        val l = this
        val c = Call(call)
        return object : okhttp3.EventListener() {
            var connection: Connection? = null
            var connecting: Pair<InetSocketAddress, Proxy>? = null

            /** The socket of the connect in progress is connected: told once, before TLS or at the end. */
            fun socketEnd() {
                connecting?.let { l.connectSocketEnd(c, it.first, it.second) }
                connecting = null
            }

            override fun callStart(call: okhttp3.Call) = l.callStart(c)
            override fun dnsStart(call: okhttp3.Call, domainName: String) = l.dnsStart(c, domainName)
            override fun dnsEnd(call: okhttp3.Call, domainName: String, list: List<InetAddress>) = l.dnsEnd(c, domainName, list)
            override fun connectStart(call: okhttp3.Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
                connecting = inetSocketAddress to proxy
                l.connectStart(c, inetSocketAddress, proxy)
            }
            override fun secureConnectStart(call: okhttp3.Call) {
                socketEnd()
                l.secureConnectStart(c)
            }
            override fun secureConnectEnd(call: okhttp3.Call, handshake: Handshake?) =
                if (l is EventListenerStub) l.secureConnectEnd(c, handshake, null) else l.secureConnectEnd(c, handshake)
            override fun connectEnd(call: okhttp3.Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: okhttp3.Protocol?) {
                socketEnd()
                l.connectEnd(c, inetSocketAddress, proxy, Protocol.of(protocol))
            }
            override fun connectFailed(call: okhttp3.Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: okhttp3.Protocol?, ioe: IOException) =
                l.connectFailed(c, inetSocketAddress, proxy, Protocol.of(protocol), ioe)
            override fun connectionAcquired(call: okhttp3.Call, connection: okhttp3.Connection) =
                l.connectionAcquired(c, Connection(connection).also { this.connection = it })
            override fun connectionReleased(call: okhttp3.Call, connection: okhttp3.Connection) =
                l.connectionReleased(c, this.connection ?: Connection(connection))
            override fun requestHeadersStart(call: okhttp3.Call) {
                l.newSteam(c)
                l.requestHeadersStart(c)
            }
            override fun requestHeadersEnd(call: okhttp3.Call, request: okhttp3.Request) = l.requestHeadersEnd(c, Request(request))
            override fun requestBodyStart(call: okhttp3.Call) = l.requestBodyStart(c)
            override fun requestBodyEnd(call: okhttp3.Call, byteCount: Long) = l.requestBodyEnd(c, byteCount)
            override fun responseHeadersStart(call: okhttp3.Call) = l.responseHeadersStart(c)
            override fun responseHeadersEnd(call: okhttp3.Call, response: okhttp3.Response) =
                connection?.let { l.responseHeadersEnd(c, Response(response), it) } ?: l.responseHeadersEnd(c, Response(response))
            override fun responseBodyStart(call: okhttp3.Call) = l.responseBodyStart(c)
            override fun responseBodyEnd(call: okhttp3.Call, byteCount: Long) =
                connection?.let { l.responseBodyEnd(c, byteCount, it) } ?: l.responseBodyEnd(c, byteCount)
            override fun callEnd(call: okhttp3.Call) = l.callEnd(c)
            override fun callFailed(call: okhttp3.Call, ioe: IOException) = l.callFailed(c, ioe)
        }
    }
}
