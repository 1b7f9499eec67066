/*
 * Supplies the user agent string that getUserAgent returns.
 */
package app.support

interface UserAgentProvider {
    fun getUserAgent(): String
}
