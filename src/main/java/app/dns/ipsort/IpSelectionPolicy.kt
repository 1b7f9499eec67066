package app.dns.ipsort

import java.net.InetAddress

/**
 * Filters or orders a host's addresses by IP family.
 */
interface IpSelectionPolicy {
    fun selectAddresses(inetAddresses: List<InetAddress>): List<InetAddress>

    object Selector {
        /** The policy of a strategy name; "default" and unknown names keep the addresses as they are. */
        fun select(strategy: String): IpSelectionPolicy = when (strategy) {
            "ipv4" -> Ipv4Filter()
            "ipv6" -> Ipv6Filter()
            "ipv4_first" -> Ipv4FirstSorter()
            "ipv6_first" -> Ipv6FirstSorter()
            else -> object : IpSelectionPolicy {
                override fun selectAddresses(inetAddresses: List<InetAddress>) = inetAddresses
            }
        }
    }
}
