/*
 * Pairs a mutable retryTime with an isRetryStatus flag that starts as false.
 */
package app.dns

class RetryState(var retryTime:Int, var isRetryStatus:Boolean = false)
