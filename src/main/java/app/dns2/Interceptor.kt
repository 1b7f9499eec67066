package app.dns2

import app.dns.DnsRequest
import app.dns.DnsResponse
import java.net.UnknownHostException

/**
 * Intercepts dns lookups along a chain.
 */
interface Interceptor {
    /**
     * intercept [DnsRequest]
     */
    @Throws(UnknownHostException::class)
    fun intercept(chain: Chain): DnsResponse

    /**
     * Each proceed call starts a chain one step further on, and the request passed in is what the
     * next interceptor's request() returns.
     */
    interface Chain {
        /**
         * get origin [DnsRequest]
         */
        fun request(): DnsRequest

        /**
         * Proceeds to the next interceptor in the chain.
         * u should modify or return [request], then pass it to the next interceptor,
         */
        @Throws(UnknownHostException::class)
        fun proceed(source: DnsRequest): DnsResponse
    }
}
