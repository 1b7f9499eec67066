/*
 * Moves non-loopback IPv4 addresses ahead of all others and drops nothing. Every other pair
 * compares as equal, and sortedWith is stable, so each group keeps its input order. For example,
 * [v6 a, v4 b, loopback v4 c, v4 d] becomes [b, d, a, c].
 */
package app.dns.ipsort

import java.net.Inet4Address
import java.net.InetAddress

class Ipv4FirstSorter : IpSelectionPolicy {
    override fun selectAddresses(inetAddresses: List<InetAddress>): List<InetAddress> {
        return inetAddresses.sortedWith(kotlin.Comparator { address1, address2 -> compareAddresses(address1, address2) })
    }

    private companion object {
        fun compareAddresses(address1: InetAddress, address2: InetAddress): Int {
            val isAddress1Inet4 = address1 is Inet4Address && !address1.isLoopbackAddress
            val isAddress2Inet4 = address2 is Inet4Address && !address2.isLoopbackAddress
            return if (isAddress2Inet4) {
                if (isAddress1Inet4) {
                    0 // same family: the order stays
                } else 1
            } else if (isAddress1Inet4) -1 else 0
        }
    }
}
