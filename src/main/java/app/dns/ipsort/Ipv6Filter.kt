/*
 * Keeps only the non-loopback IPv6 addresses from the input as a new list, in input order; the
 * list is empty when none qualify.
 */
package app.dns.ipsort

import java.net.Inet6Address
import java.net.InetAddress

class Ipv6Filter : IpSelectionPolicy {
    override fun selectAddresses(inetAddresses: List<InetAddress>): List<InetAddress> {
        val ipv6Addresses = mutableListOf<InetAddress>()
        inetAddresses.forEach { address ->
            if (address is Inet6Address && !address.isLoopbackAddress) {
                ipv6Addresses.add(address)
            }
        }
        return ipv6Addresses
    }
}
