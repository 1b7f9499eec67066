package app.util

/** The brand word of a token. The real token scheme is hidden and not rebuilt: a token stands for itself. */
object BrandNames {
    fun brandName(token: String): String = token.lowercase()
}
