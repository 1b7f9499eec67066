package app.dns.combine

/* dns的超时时间配置*/
data class DnsTimeConfig @JvmOverloads constructor(
    val connectTimeout: Long = 0L,
    val readTimeout: Long = 0L,
    val writeTimeout: Long = 0L
)
