/*
 * Picks addresses for a DNS request from one of two HTTP DNS sources, or defers to the next
 * interceptor. It reads flags that earlier interceptors put on the request: force-local and the
 * white-list flag. It uses the domain-unit lookup when dnsUnitEnable and that flag are both true,
 * otherwise the all-net lookup when allNetHttpDnsEnable is set, and otherwise no lookup at all. A
 * non-empty result becomes a response with code 100.
 */
package app.dns.combine

import app.dns.DnsRequest
import app.dns.DnsResponse
import app.dns.resolver.DnsListener
import app.dns.resolver.HttpDnsLogic
import app.dns2.DnsInterceptor
import app.dns2.Interceptor
import app.env.ErrorCodes
import cache.HttpLogger
import java.net.UnknownHostException

/**
 * Either returns HTTP DNS addresses or hands the request on down the chain. Any path that yields
 * no addresses ends in chain.proceed.
 */
class DnsCombineInterceptor(
    private val dnsCombineLogic: DnsUnionLogic,
    private val logger: HttpLogger?,
    private val dnsUnitEnable: Boolean,
    private val allNetHttpDnsEnable: Boolean,
    private val combineRule: DnsListener?
) : DnsInterceptor {

    @Throws(UnknownHostException::class)
    override fun intercept(chain: Interceptor.Chain): DnsResponse {
        val request = chain.request()
        // A force-local flag or a true answer from shouldUseLocalDns skips HTTP DNS entirely.
        if (request.getBooleanParam(ErrorCodes.forceLocalCode, false)
            || shouldUseLocalDns(request, combineRule, dnsCombineLogic)
        ) {
            logger?.warning(TAG, "domain force local dns")
            return chain.proceed(request)
        } else {
            val inWhiteList = request.getBooleanParam(ErrorCodes.hostNotInWhiteListCode, false)
            val ipList = if (dnsUnitEnable && inWhiteList) {
                logger?.warning(TAG, "enter domain unit and ipList")
                // The set half of the pair is written onto the request only when non-null, so a
                // null set leaves any earlier value under that key as it was.
                val (set, list) = dnsCombineLogic.resolveIpList(request.dnsIndex)
                if (set != null) {
                    request.putParam(ErrorCodes.domainUnitSetCode, set)
                }
                list
            } else if (allNetHttpDnsEnable) {
                logger?.warning(TAG, "dns unit ignore,for not in white list enter all net dns")
                // Passing !request.isHttpRetry means a retried request sends false here and a
                // first attempt sends true.
                HttpDnsLogic.lookupIps(
                    request.dnsIndex.host,
                    request.url, !request.isHttpRetry
                )
            } else {
                logger?.warning(
                    TAG,
                    "dns unit ignore,for not in white list and allNetHttpDnsEnable=${allNetHttpDnsEnable} inWhite=${inWhiteList}"
                )
                emptyList()
            }

            // A null list and an empty list both fall through to the next interceptor.
            return if (ipList.isNullOrEmpty()) {
                chain.proceed(request)
            } else {
                // The addresses are copied into a new mutable list before being set on the
                // response.
                DnsResponse.Builder(chain.request()).setIpInfoListOrEmpty(ipList.toMutableList())
                    .setCode(100).buildAsDns()
            }
        }
    }

    fun shouldUseLocalDns(
        request: DnsRequest, combineRule: DnsListener?,
        dnsCombineLogic: DnsUnionLogic,
    ): Boolean {
        // HttpDnsLogic.checkHost is the fallback when no combineRule is given; both get the same
        // context, host, port and URL.
        return combineRule?.let {
            it.shouldApplyDns(
                dnsCombineLogic.deviceResource.context,
                request.dnsIndex.host,
                request.dnsIndex.port,
                request.url
            )
        } ?: HttpDnsLogic.checkHost(
            dnsCombineLogic.deviceResource.context,
            request.dnsIndex.host, request.dnsIndex.port, request.url
        )

    }


    companion object {
        private const val TAG = "DnsCombineInterceptor"
    }
}
