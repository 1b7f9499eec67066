package app.dns

/**
 * Mutable holder for the DNS retry time.
 **/
class DnsRetryCounter(var retryTime: Int)
