/*
 * Mutable outcome holder for allnet callbacks; reset restores every default.
 */
package db

class RequestReport {
    var success = false
    var cached = false
    var errorMsg: String? = null

    fun reset() {
        success = false
        cached = false
        errorMsg = null
    }
}
