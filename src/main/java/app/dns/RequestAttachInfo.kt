/*
 * Carries per-request settings for a target IP: timeouts in milliseconds, retry counters, and
 * redirect, keep-alive, proxy and protocol choices. The timeout setters convert a duration through
 * timeoutToMillis, which throws IllegalArgumentException on bad input. copyFrom carries over only
 * retry counts and the connection retry flag, leaving timeouts and modes as they were. Equality
 * and hash depend only on targetIp, so two infos with the same IP compare equal whatever their
 * settings.
 */
package app.dns

import app.trace.UrlFormat
import java.util.concurrent.TimeUnit

class RequestAttachInfo(var targetIp: String = "") {
    var connectTimeout: Int = 0
    var readTimeout: Int = 0
    var writeTimeout: Int = 0
    var retryCount: Int = 0
    val dnsRetry = DnsRetryCounter(0)
    val proxyRetry = RetryCounter(0)
    val connectionRetry = RetryState(0)
    val retryStatus = RetryStatus()

    var keepAlive = true
    var followRedirects = true
    var ipMode = UrlFormat.DEFAULT
    var protocolFilter = ProtocolFilter.ALL
    var proxyEnabled = true

    var protocol = TransportType.TCP
    var ipv4Mode = TriState.NONE
    var ipv6Mode = TriState.NONE
    var fallbackMode = TriState.NONE

    fun setConnectTimeout(timeout: Long, unit: TimeUnit) {
        connectTimeout = timeoutToMillis(timeout, unit)
    }

    fun setReadTimeout(timeout: Long, unit: TimeUnit) {
        readTimeout = timeoutToMillis(timeout, unit)
    }

    fun setWriteTimeout(timeout: Long, unit: TimeUnit) {
        writeTimeout = timeoutToMillis(timeout, unit)
    }

    /**
     * A null source is ignored, leaving this object unchanged.
     */
    fun copyFrom(other: RequestAttachInfo?) {
        if (other != null) {
            proxyRetry.retryTime = other.proxyRetry.retryTime
            dnsRetry.retryTime = other.dnsRetry.retryTime
            connectionRetry.retryTime = other.connectionRetry.retryTime
            connectionRetry.isRetryStatus = other.connectionRetry.isRetryStatus
        }
    }

    /**
     * Converts a timeout to milliseconds, rejecting negative values, values too large
     * for an Int and non-zero values that would truncate to zero.
     */
    private fun timeoutToMillis(timeout: Long, unit: TimeUnit): Int {
        if (timeout < 0) throw IllegalArgumentException("timeout < 0")
        if (unit == null) throw IllegalArgumentException("unit == null")
        // Example: 3 seconds becomes 3000; a huge count of days saturates to Long.MAX_VALUE and
        // fails the next check.
        val millis = unit.toMillis(timeout)
        require(millis <= Int.MAX_VALUE) { "Timeout too large." }
        // A positive timeout under one millisecond, such as 500 microseconds, converts to 0 and is
        // rejected; zero itself is allowed.
        require(!(millis == 0L && timeout > 0)) { "Timeout too small." }
        return millis.toInt()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestAttachInfo) return false

        if (targetIp != other.targetIp) return false

        return true
    }

    override fun hashCode(): Int {
        return targetIp.hashCode()
    }

    override fun toString(): String {
        return "RequestAttachInfo(targetIp=$targetIp)"
    }
}
