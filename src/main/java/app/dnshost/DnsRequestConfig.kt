package app.dnshost

import app.env.RegionConfig

/**
 * Where the DNS servers are and what every request to them carries. The dispatcher's URL and its
 * fallback IPs are settings of this machine (JVM system properties), so nothing here names a
 * server: with no setting there is no server to ask.
 */
object DnsRequestConfig {
    /** The setting that holds the dispatcher's base URL, such as http://127.0.0.1:8080. */
    const val SERVER_URL = "httpdns.server"

    /** The setting that holds the dispatcher's IPs, comma-separated, tried when its domain fails. */
    const val SERVER_IPS = "httpdns.server.ips"

    fun baseUrl(env: RegionConfig): String = System.getProperty(SERVER_URL, "")

    fun retryIps(env: RegionConfig): List<String> = System.getProperty(SERVER_IPS, "").split(",").filter { it.isNotBlank() }

    /** The AllNet lookup. */
    fun defaultPath() = "/d"

    class UrlKeys {
        fun whiteListUrl() = "/dn_list"

        /** The lookup of a white-listed host. */
        fun dnsUrl() = "/dns"

        companion object {
            val instance = UrlKeys()

            /** The list of DNS servers. */
            fun path() = "/server_list"
        }
    }

    object HeaderKeys {
        fun headerName() = "Accept"

        fun headerValue() = "*/*"
    }
}
