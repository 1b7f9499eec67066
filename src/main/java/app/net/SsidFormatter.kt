package app.net

/**
 * The Wi-Fi name as a carrier key: trimmed, with white space inside turned into '_'.
 */
object SsidFormatter {
    fun format(ssid: String): String = ssid.trim().replace(Regex("\\s+"), "_")
}

fun Int?.intOrZero(): Int = this ?: 0
