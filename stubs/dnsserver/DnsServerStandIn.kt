package dnsserver

import app.dnshost.DnsRequestConfig
import app.util.HostSigner
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Stand-in for the outside HTTP-DNS servers, on this machine: a JDK HTTP server on a free
 * loopback port that answers from its own tables. The code finds it through the setting
 * [DnsRequestConfig.SERVER_URL] = [url]. Every answer is signed (TAP-SIGN).
 *
 * - white list (`/dn_list`): the hosts of [table], comma-separated.
 * - DNS servers (`/server_list`): a line "host,ttl,https" per host of [servers], with https 1 when the
 *   request asks for it (forceHttps); the header httpdns_debug_port gives this server's port.
 * - lookup of a white-listed host (`/dns?dn=..&set=..`): {"set", "ttl", "ips"} from [table], for the
 *   unit set that was asked for; 404 for a host it does not know.
 * - AllNet (`/d?dn=..&ts=..&appId=..&sign=..`): ret 200 with [table]'s addresses when sign is the
 *   signature of appId, the app's secret in [apps], dn and ts; ret 401 for a bad signature, 404 for an
 *   unknown host.
 */
class DnsServerStandIn @JvmOverloads constructor(
    private val table: Map<String, List<String>>,
    private val servers: List<String> = emptyList(),
    private val apps: Map<String, String> = emptyMap(),
) : Closeable {
    /** A request: its path, query parameters and TAP-GSLB header. */
    class Seen(val path: String, val params: Map<String, String>, val gslb: String?)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val requests: MutableList<Seen> = CopyOnWriteArrayList()

    /** The lifetime, in seconds, of the servers it lists. */
    @Volatile
    var serverTtl = 600

    /** While set, each answer waits until it is counted down (10 s at the most). */
    @Volatile
    var hold: CountDownLatch? = null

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

    fun asked(path: String) = requests.count { it.path == path }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val params = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        requests.add(Seen(path, params, exchange.requestHeaders.getFirst("TAP-GSLB")))
        hold?.await(10, TimeUnit.SECONDS)
        val dn = params["dn"].orEmpty()
        val body = when (path) {
            DnsRequestConfig.UrlKeys.instance.whiteListUrl() -> table.keys.joinToString(",")
            DnsRequestConfig.UrlKeys.path() -> {
                exchange.responseHeaders.add("httpdns_debug_port", server.address.port.toString())
                val https = if (exchange.requestHeaders.getFirst("forceHttps") == "1") 1 else 0
                servers.joinToString("\n") { "$it,$serverTtl,$https" }
            }
            DnsRequestConfig.UrlKeys.instance.dnsUrl() -> table[dn]?.let {
                JSONObject().put("set", params["set"].orEmpty()).put("ttl", 600).put("ips", JSONArray(it)).toString()
            }
            DnsRequestConfig.defaultPath() -> allNet(params, dn)
            else -> null
        }
        val bytes = body.orEmpty().toByteArray()
        exchange.responseHeaders.add("TAP-SIGN", HostSigner.sign(body.orEmpty()))
        exchange.sendResponseHeaders(if (body == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun allNet(params: Map<String, String>, dn: String): String {
        val secret = apps[params["appId"]]
        val signed = secret != null &&
            HostSigner.sign("appId=${params["appId"]}&appSecret=$secret&dn=$dn&ts=${params["ts"]}") == params["sign"]
        val json = JSONObject().put("version", 1)
        val ips = table[dn]
        return when {
            !signed -> json.put("ret", 401).put("errmsg", "bad signature")
            ips == null -> json.put("ret", 404).put("errmsg", "unknown host")
            else -> json.put("ret", 200).put("result", JSONObject().put("ip", ips.joinToString(",")).put("ttl", 600))
        }.toString()
    }

    override fun close() = server.stop(0)
}
