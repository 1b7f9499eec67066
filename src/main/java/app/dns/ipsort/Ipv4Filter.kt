/*
 * Keeps only the non-loopback IPv4 addresses from the input as a new list, in input order; the
 * list is empty when none qualify.
 */
package app.dns.ipsort

import java.net.Inet4Address
import java.net.InetAddress

class Ipv4Filter : IpSelectionPolicy {
    override fun selectAddresses(inetAddresses: List<InetAddress>): List<InetAddress> {
        val ipv4Addresses = mutableListOf<InetAddress>()
        inetAddresses.forEach { address ->
            if (address is Inet4Address && !address.isLoopbackAddress) {
                ipv4Addresses.add(address)
            }
        }
        return ipv4Addresses
    }
}
