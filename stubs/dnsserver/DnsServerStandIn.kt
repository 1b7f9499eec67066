package dnsserver

import app.dnshost.DnsRequestConfig
import app.util.HostSigner
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the outside HTTP-DNS servers, on this machine: a JDK HTTP server on a free
 * loopback port that answers from its own table of hosts and their addresses. The code finds it
 * through the setting [DnsRequestConfig.SERVER_URL] = [url]. Every answer is signed (TAP-SIGN).
 *
 * - white list (`/dn_list`): the table's hosts, comma-separated.
 */
class DnsServerStandIn(private val table: Map<String, List<String>>) : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The paths asked for, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val url: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add(path)
        val body = when (path) {
            DnsRequestConfig.UrlKeys.instance.whiteListUrl() -> table.keys.joinToString(",")
            else -> null
        }
        val bytes = body.orEmpty().toByteArray()
        exchange.responseHeaders.add("TAP-SIGN", HostSigner.sign(body.orEmpty()))
        exchange.sendResponseHeaders(if (body == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}
