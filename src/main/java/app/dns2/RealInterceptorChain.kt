/*
 * Runs the interceptors in order. Calling proceed on the chain at index i hands interceptors[i] a
 * new chain at index i+1 that holds the passed request, then checks the result.
 */
package app.dns2

import app.dns.DnsRequest
import app.dns.DnsResponse
import java.net.UnknownHostException

/**
 * 责任链模式
 **/
class RealInterceptorChain(
    val interceptors: List<Interceptor>,
    val dnsRequest: DnsRequest,
    val index: Int,
) : Interceptor.Chain {
    /**
     * Number of times proceed was called on this chain; the chain one step earlier reads it after
     * its interceptor returns.
     */
    var calls = 0

    override fun request(): DnsRequest {
        return dnsRequest
    }

    @Throws(UnknownHostException::class)
    override fun proceed(source: DnsRequest): DnsResponse {
        if (index >= interceptors.size) throw ArrayIndexOutOfBoundsException("index must smaller than interceptors size")
        calls++
        // Call the next interceptor in the chain.
        val next = RealInterceptorChain(interceptors, source, index + 1)
        val interceptor = interceptors[index]
        val result = interceptor.intercept(next)

        // Confirm that the next interceptor made its required call to chain.proceed().
        if (index + 2 < interceptors.size && next.calls != 1) {
            throw IllegalStateException("network interceptor $interceptor must call proceed() exactly once")
        }

        if (result.isSuccess()) { // Confirm that an ipList was returned.
            check(!result.getIpInfoListOrEmpty().isNullOrEmpty()) {
                "interceptor $interceptor returned a destination with no ip list"
            }
        }

        return result
    }

    /**
     * True for the chain handed to the last interceptor, whose proceed would throw.
     */
    fun atEnd() = index == interceptors.size
}
