/*
 * Holds a single mutable retry flag, false by default.
 */
package app.dns

class RetryStatus(var isRetryStatus: Boolean = false) {

}
