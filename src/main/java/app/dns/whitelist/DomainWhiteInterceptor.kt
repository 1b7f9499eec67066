/*
 * Marks each DNS request with white-list flags and always passes it on down the chain. A host that
 * isForceLocalDns reports on gets the force-local param set to true and skips the cache check.
 * Otherwise the request records whether the host is cached.
 */
package app.dns.whitelist

import app.dns.DnsResponse
import app.dns2.DnsInterceptor
import app.dns2.Interceptor
import app.env.ErrorCodes
import cache.HttpLogger
import java.net.UnknownHostException

class DomainWhiteInterceptor(
    private val whiteDnsLogic: WhiteDnsLogic,
    private val logger: HttpLogger?
) : DnsInterceptor {

    @Throws(UnknownHostException::class)
    override fun intercept(chain: Interceptor.Chain): DnsResponse {
        val request = chain.request()
        val host = request.dnsIndex.host
        val forceLocalDns = whiteDnsLogic.isForceLocalDns(host)
        if (forceLocalDns) {
            request.putBooleanParam(ErrorCodes.forceLocalCode, forceLocalDns)
            logger?.error(TAG, "force local dns :$host")
            return chain.proceed(request)
        }

        val hostCached = whiteDnsLogic.isHostCached(host)
        // This key, named hostNotInWhiteListCode, receives true when the host is cached.
        // DnsCombineInterceptor reads the same key as its in-white-list flag.
        request.putBooleanParam(ErrorCodes.hostNotInWhiteListCode, hostCached)
        if (!hostCached) {
            logger?.error(TAG, ":$host not in white list")
        }
        return chain.proceed(request)
    }


    companion object {
        private const val TAG = "DomainWhiteInterceptor"
    }
}
