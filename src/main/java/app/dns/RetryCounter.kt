/*
 * Wraps a mutable retryTime Int so that all code sharing the object sees one changing value.
 */
package app.dns

class RetryCounter(var retryTime: Int)
