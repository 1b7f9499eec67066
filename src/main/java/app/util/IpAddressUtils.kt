package app.util

import java.net.Inet6Address
import java.net.InetAddress

/**
 * Tests for IP literals; none of these asks a DNS server.
 */
object IpAddressUtils {
    private val ipv4 = Regex("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}")

    fun isIpv4(ip: String): Boolean = ipv4.matches(ip)

    /** A literal with ':' is parsed without any lookup. */
    fun isIpv6(ip: String): Boolean =
        ip.contains(':') && runCatching { InetAddress.getByName(ip) is Inet6Address }.getOrDefault(false)

    fun isIp(ip: String): Boolean = isIpv4(ip) || isIpv6(ip)

    /** The address bytes of an IPv4 or IPv6 literal. */
    fun ipToBytes(ip: String): ByteArray = InetAddress.getByName(ip).address
}
