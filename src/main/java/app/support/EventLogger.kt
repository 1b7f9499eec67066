package app.support

/**
 * The HTTP DNS's hooks: a connection's outcome at an address, a lookup request's result, a host
 * added to the white list, and the DNS level of a host.
 */
interface EventLogger {

    fun logEvent(host: String, port: Int?, connIp: String, success: Boolean, errorMsg: String)
    fun logRequest(
        url: String,
        ip: String,
        type: Int,
        cached: Boolean,
        success: Boolean,
        error: String,
    )

    fun addWhiteHost(host: String)
    fun getLevel(host: String): Int
}
