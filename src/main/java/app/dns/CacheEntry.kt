/*
 * Pairs an optional cached list with an expiry flag; toString reports size and flag.
 */
package app.dns

import java.util.Locale

class CacheEntry<T> {
    var data: List<T>? = null
    var expired: Boolean = false
    override fun toString(): String {
        return String.format(Locale.US, "size:%d, expired:%b", data?.size ?: 0, expired)
    }
}
