/*
 * Sends requests to DNS server hosts and falls back through several address sources until a
 * converted result passes the request's validator. The hosts from hostContainer are tried first,
 * in the order ItemPicker chooses. Then lastHost is tried as a domain, and then each retry IP,
 * which reuses lastHost's scheme and sends its host in the Host header. Each attempt builds the
 * URL and headers in requestDnsServer, which sends through requestWithInterceptor. Any
 * TAP-GSLB-KEY value from a response is stored in deviceResource and sent with later requests.
 */
package app.dnshost

import app.support.AppInfoProvider
import app.support.HostParser
import app.support.HttpClient
import app.trace.RequestInterceptor
import app.url.UrlBuilder
import app.util.ItemPicker
import app.env.DeviceResource
import app.env.RegionConfig
import cache.HttpLogger
import com.heytap.nearx.tangramconfig.h.c
import com.heytap.nearx.tangramconfig.h.d
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * DNS service address of client requests
 */
class DnsServerHostClient(
        private val env: RegionConfig,
        private val logger: HttpLogger?,
        private val interceptor: RequestInterceptor?,
        private val hostContainer: HostContainer,
        private val deviceResource: DeviceResource
) {

    /**
     * When an interceptor is set but returns null, the request is sent again directly through the
     * HttpClient service.
     */
    fun requestWithInterceptor(request: c): d? {
        val httpClient: HttpClient = HeyCenter.getService(HttpClient::class.java) as HttpClient
        if (interceptor != null) {
            // the interceptor's callback always sends the original request
            val response = interceptor.intercept(request, "GET") {
                httpClient.doRequest(request)
            }
            if (response != null) {
                return response
            }
        }
        return httpClient.doRequest(request)
    }

    fun <RESULT> requestWithFallback(request: ApiRequest<RESULT>): RESULT? {
        var result: RESULT? = null
        val hostList = hostContainer.hostList.toMutableList()

        if (hostList.isNotEmpty()) {
            while (hostList.size > 0) {
                // The `!!` holds because the loop only runs while the list is non-empty.
                val picked = ItemPicker.Selector.pick(hostList)!!
                // Removing the picked host means each host is tried once, and the loop ends when
                // none are left.
                hostList.remove(picked)
                val urlPair = hostContainer.resolveUrlPair(picked)
                if (urlPair != null) {
                    val response = requestDnsServer(urlPair.first, urlPair.second, request)
                    val hostResult = request.converter?.invoke(response)
                    // A missing validator counts as a failure, so in that case no host result is
                    // returned from this loop.
                    if (request.validator?.invoke(hostResult as RESULT) == true) {
                        return hostResult
                    }
                }
            }
        }
        // This fallback runs only when no host from the list produced a valid result.
        hostContainer.lastHost.run {
            if (this.isNotEmpty()) {
                logger?.debug(TAG, "get $this ip info is null and retry use domain ")

                val response = requestDnsServer(this, null, request)
                result = request.converter?.invoke(response)
                if (request.validator?.invoke(result as RESULT) == true) {
                    return result
                }
            }

            val retryIpList = hostContainer.retryIpList
            for (ip in retryIpList) {
                if (ip.isNullOrEmpty()) {
                    continue
                }
                val urlInfo = HeyCenter.getService(HostParser::class.java)?.parse(this)
                urlInfo?.let {
                    val ipResponse = requestDnsServer("${it.scheme}://$ip", it.host, request)
                    result = request.converter?.invoke(ipResponse)
                    if (request.validator?.invoke(result as RESULT) == true) {
                        return result
                    }
                }
            }
        }

        // Holds the last converted but unvalidated result, or null if neither fallback sent a
        // request.
        return result
    }

    private fun <RESULT> requestDnsServer(host: String?, hostInHeader: String?, request: ApiRequest<RESULT>): ApiResponse {
        var url = host
        // The path is appended as-is, so host must already carry the scheme.
        url += request.path
        val builder = UrlBuilder.factory.create(url).apply {
            request.param.forEach {
                addParam(it.key, it.value)
            }
        }

        url = builder.build()

        val requestBuilder = c.a().a(url).apply {
            hostInHeader?.let {
                a("Host", it)
            }

            a("Connection", "Close")
            a(DnsRequestConfig.HeaderKeys.headerName(), DnsRequestConfig.HeaderKeys.headerValue())
            a("Package-Name", HeyCenter.getService(AppInfoProvider::class.java)!!.getAppId())
            // The lookup key is built from the "dn" parameter, or from an empty string when that
            // parameter is absent.
            if (request.addTapGslbHeader)
                a("TAP-GSLB", deviceResource.buildLookupKey(request.param["dn"].orEmpty()))
            else
                a("TAP-GSLB-KEY", deviceResource.getGslbKey())

            // Per-request headers are added after the defaults.
            request.header.forEach {
                a(it.key, it.value)
            }
            a(2000, 2000, 2000)
        }

        logger?.debug(TAG, "request dns server: ${builder.build()} ,header:${requestBuilder.a()}" +
                ", hostInHeader:$hostInHeader, fast:true")

        return try {
            val response = requestWithInterceptor(requestBuilder.b())
            val gslbKey = response?.c()?.get("TAP-GSLB-KEY")
            // The key is stored so that later requests without addTapGslbHeader send it as
            // TAP-GSLB-KEY.
            deviceResource.saveGslbKey(gslbKey)
            ApiResponse.fromResponse(TAG, url, response, request.checkSign, env, logger)
        } catch (e: Exception) {
            logger?.debug(TAG, "dns server failed $e")
            ApiResponse(null, false, null, e.toString())
        }
    }

    companion object {
        private const val TAG = "DnsServerHost.Client"
    }

}
