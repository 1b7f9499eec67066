package app.dns

/**
 * Mutable holder for a retry time.
 **/
class RetryCounter2(var retryTime: Int)
