package app.support

/**
 * Logging sink. getLevel maps a tag to an integer level.
 */
interface EventLogger {

    fun logEvent(message: String, code: Int?, taskKey: String, event: Boolean, host: String)
    fun logRequest(
        domainName: String,
        url: String,
        method: Int,
        headers: Boolean,
        dnsList: Boolean,
        errorMsg: String,
    )

    fun logMessage(message: String)
    fun getLevel(tag: String): Int
}
