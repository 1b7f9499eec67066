package app.util

/**
 * Defaults for values that may be missing: null text becomes "", a null number 0.
 */
object HostUtils {
    fun orEmpty(value: String?): String = value ?: ""

    fun orZero(value: Int?): Int = value ?: 0

    fun sanitize(value: String?): String = orEmpty(value)

    fun normalize(value: String?): String = orEmpty(value)

    fun normalizeHost(value: String?): String = orEmpty(value)

    fun toUri(value: String?): String = orEmpty(value)

    fun toPort(value: Int?): Int = orZero(value)

    fun listSize(value: Int?): Int = orZero(value)

    /** The class of an HTTP status code: 2 for 2xx, 4 for 4xx. */
    fun responseCodeCategory(code: Int): Int = code / 100

    fun normalizeExpiry(value: Long?): Long = value ?: 0L

    /** A short stable hash of the text, "0" for none. */
    fun hashOf(value: String?): String = orEmpty(value).hashCode().toString()
}

fun String?.normalizeHost(): String = HostUtils.normalizeHost(this)
