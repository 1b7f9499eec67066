/*
 * Forwards errors to the ErrorCallback registered on a HeyCenter; a null center or missing
 * callback drops them.
 */
package app.support

import com.heytap.nearx.taphttp.core.HeyCenter

fun HeyCenter?.reportError(msg: String, throwable: Throwable) {
    this?.getComponent(ErrorCallback::class.java)?.onError(msg, throwable)
}

fun HeyCenter.registerErrorCallback(callback: ErrorCallback) {
    regComponent(ErrorCallback::class.java, callback)
}
