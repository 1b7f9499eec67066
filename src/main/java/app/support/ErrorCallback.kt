/*
 * Receives an error message together with its throwable.
 */
package app.support

interface ErrorCallback {
    fun onError(msg: String, throwable: Throwable)
}
