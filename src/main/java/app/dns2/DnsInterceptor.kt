package app.dns2

/**
 * Interceptor type for dns lookups.
 */
interface DnsInterceptor:Interceptor {
}
