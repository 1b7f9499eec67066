package app.endpoint

/**
 * Tokens that stand for brand names in host suffixes. The real tokens are hidden and not written
 * here: the one token is a placeholder, like the other host suffixes.
 */
object BrandTokens {
    fun altBrandToken(): String = "example"
}
