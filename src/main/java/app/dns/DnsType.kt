package app.dns

/**
 * Where an address came from; the number is what IpInfo.dnsType and AddressInfo.dnsType store.
 */
enum class DnsType(val value: Int) {
    TYPE_LOCAL(0),
    TYPE_HTTP(1),
    TYPE_HTTP_ALLNET(2);

    val code: Int get() = value

    fun code(): Int = value

    companion object {
        fun nameOf(code: Int): String = values().firstOrNull { it.value == code }?.name ?: code.toString()
    }
}
