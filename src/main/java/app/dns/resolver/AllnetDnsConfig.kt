/*
 * Carries the enable flag, region, app credentials and an optional listener used to build the
 * resolver logic.
 */
package app.dns.resolver

data class AllnetDnsConfig(
    val enable: Boolean,
    val region: String,
    val appId: String = "",
    val appSecret: String = "",
    val extDnsCallback: DnsListener? = null
)
