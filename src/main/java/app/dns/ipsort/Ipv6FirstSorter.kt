/*
 * Moves non-loopback IPv6 addresses ahead of all others and drops nothing. Loopback IPv6 sorts
 * with the others, and sortedWith is stable, so each group keeps its input order. For example, [v4
 * a, v6 b, v4 c, v6 d] becomes [b, d, a, c].
 */
package app.dns.ipsort

import java.net.Inet6Address
import java.net.InetAddress

class Ipv6FirstSorter : IpSelectionPolicy {

    override fun selectAddresses(inetAddresses: List<InetAddress>): List<InetAddress> {
        return inetAddresses.sortedWith { address1, address2 ->
            compareAddresses(address1, address2)
        }
    }

    private companion object {

        fun compareAddresses(address1: InetAddress, address2: InetAddress): Int {
            val isAddress1Inet6 = address1 is Inet6Address && !address1.isLoopbackAddress
            val isAddress2Inet6 = address2 is Inet6Address && !address2.isLoopbackAddress

            return if (isAddress2Inet6) {
                if (isAddress1Inet6) {
                    0 // same family: the order stays
                } else 1
            } else if (isAddress1Inet6) -1 else 0
        }
    }
}
