/*
 * Parses a URL string into a possibly null UrlInfo, and tests whether a host is an IP address.
 */
package app.support

import app.dns.UrlInfo

interface HostParser {
    fun parse(urlString: String): UrlInfo?
    fun verifyAsIpAddress(host: String): Boolean
}
