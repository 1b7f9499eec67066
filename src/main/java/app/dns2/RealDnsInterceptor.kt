/*
 * Resolves a request's host through the rest of the interceptor chain, and falls back to the
 * injected lookup function when no later step exists or the answer from later steps fails or has
 * no addresses. Answers from later steps are rebuilt with code 100, and local answers get code
 * 101.
 */
package app.dns2

import app.dns.DnsRequest
import app.dns.DnsResponse
import app.dns.DnsType
import cache.HttpLogger
import java.net.UnknownHostException
import okhttp3.httpdns.IpInfo

/**
 * use local dns loopUp
 **/
class RealDnsInterceptor(
    private val lookup: (String) -> List<IpInfo>,
    private val logger: HttpLogger?,
) : Interceptor {

    @Throws(UnknownHostException::class)
    override fun intercept(chain: Interceptor.Chain): DnsResponse {
        val request = chain.request()

        // When this is the last interceptor, proceed would throw, so it resolves locally instead.
        if (chain is RealInterceptorChain && chain.atEnd()) {
            return lookupLocal(request)
        }
        val result = chain.proceed(request)

        // A null or empty address list counts as a failure even when the response reports success,
        // so it also falls back to the local lookup.
        return if (result.ipInfoList.isNullOrEmpty() || !result.isSuccess()) {
            lookupLocal(request)
        } else {
            result
                .toBuilder()
                .setCode(100)
                .buildAsDns()
        }
    }

    fun lookupLocal(request: DnsRequest) = request.run {
        logger?.info(TAG, "start use default local dns lookup ${this.dnsIndex.host}")
        // Each address from lookup becomes a new IpInfo of local type that keeps the host, the ip
        // and both inetAddress fields; an empty lookup gives a response with an empty list.
        DnsResponse.Builder(request).setIpInfoListOrEmpty(lookup(this.dnsIndex.host).map {
            IpInfo(this.dnsIndex.host, DnsType.TYPE_LOCAL.value, ip = it.ip)
                .apply {
                    this.inetAddress = it.inetAddress
                    this.inetAddressList = it.inetAddressList
                    logger?.info(TAG, "use default local dns lookup ${this.host}:$this")
                }
        }.toMutableList())
            .setCode(101)
            .buildAsDns()
    }

    companion object {
        private const val TAG = "RealDnsInterceptor"
    }
}
