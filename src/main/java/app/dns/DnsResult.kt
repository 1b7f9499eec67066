/*
 * Bundles a resolution result: a primary socket address, an optional list of addresses, host and
 * SNI names, and a RequestTimer of headers that both copy and mergeHeaders overwrite from another
 * timer.
 */
package app.dns

import java.net.InetSocketAddress

class DnsResult {
    var headers = RequestTimer()
    var host: String? = null
    var sni: String? = null
    var address: InetSocketAddress? = null
    var addresses: List<InetSocketAddress>? = null

    val hostAddress: String?
        get() = address?.address?.hostAddress

    val hostAddresses: List<String>
        get() {
            val res = mutableListOf<String>()
            addresses?.forEach {
                // Addresses with no resolved IP are skipped, so the result can be shorter than
                // addresses.
                it.address?.hostAddress.let { addr ->
                    if (addr != null) {
                        res.add(addr)
                    }
                }
            }
            return res
        }

    fun copy(): DnsResult {
        val result = DnsResult()
        result.headers.copyFrom(headers)
        result.address = address

        return result
    }

    fun mergeHeaders(headers: RequestTimer?) {
        this.headers.copyFrom(headers)
    }


}
