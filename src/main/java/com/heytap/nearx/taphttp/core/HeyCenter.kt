package com.heytap.nearx.taphttp.core

import android.content.Context
import android.content.SharedPreferences
import app.device.AppInfo
import app.device.DeviceInfo
import app.device.PropertiesBuilder
import app.dns.DnsRequest
import app.dns.DnsType
import app.dns.UrlInfo
import app.dns.ipswitch.IpSwitcherModule
import app.dns.resolver.AllnetDnsConfig
import app.dns2.Interceptor
import app.dns2.RealDnsInterceptor
import app.dns2.RealInterceptorChain
import app.dns3.DnsIndex
import app.env.DnsConfig
import app.env.RegionConfig
import app.support.AppInfoProvider
import app.support.EnvironmentInfo
import app.support.EventLogger
import app.support.EventReporter
import app.support.HostParser
import app.support.HttpClient
import app.support.RequestHeaderProvider
import app.support.ResponseHeaderHandler
import app.support.Taggable
import app.trace.RequestInterceptor
import app.util.IpAddressUtils
import cache.CallEvent
import cache.HttpLogger
import com.heytap.nearx.okhttp.extension.EventListenerStub
import com.heytap.nearx.okhttp.extension.hubble.HubbleDao
import com.heytap.nearx.tangramconfig.g_2
import com.heytap.nearx.tangramconfig.h.c
import com.heytap.nearx.tangramconfig.h.d
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import db.DnsDao
import db.GslbDnsManager
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The center of the HTTP stack. Shared by all centers: the services (HTTP client, URL parser,
 * app identity) and the IO pool. Per center: the components (device environment, statistics
 * helper, ...), the hooks that parts register for request headers, response headers and call
 * events, and the DNS lookup chain, which runs the parts' interceptors and then the local DNS.
 * A new center starts the IPv4/IPv6 strategy; [enableHttpDns] adds HTTP DNS.
 */
class HeyCenter @JvmOverloads constructor(
    context: Context,
    val logger: HttpLogger = HttpLogger(),
    productId: String = context.packageName,
    appIdSuffix: String = "",
) : EventReporter {
    val context: Context = context.applicationContext ?: context

    /** The HTTP stack's preferences, one file per process. */
    val preferences: SharedPreferences = this.context.getSharedPreferences(
        PropertiesBuilder(this.context, logger, appIdSuffix).propertiesFileName, Context.MODE_PRIVATE
    )

    private val components = ConcurrentHashMap<Class<*>, Any>()
    private val lookupInterceptors = CopyOnWriteArrayList<Interceptor>()
    private val requestHeaderHandlers = CopyOnWriteArrayList<RequestHeaderProvider>()
    private val responseHeaderHandlers = CopyOnWriteArrayList<ResponseHeaderHandler>()
    private val eventReporters = CopyOnWriteArrayList<EventReporter>()

    init {
        services.putIfAbsent(AppInfoProvider::class.java, AppInfo(this.context, logger))
        regComponent(EnvironmentInfo::class.java, DeviceInfo(this.context, logger, "", false, preferences))
        regComponent(HttpStatHelper::class.java, HttpStatHelper(logger))
        IpSwitcherModule.create().run {
            init(g_2(logger), this@HeyCenter, productId)
            registerInterceptors(this@HeyCenter)
        }
    }

    fun <T> getComponent(type: Class<T>): T? = type.cast(components[type])

    fun <T : Any> regComponent(type: Class<T>, component: T) {
        components[type] = component
    }

    fun addLookupInterceptors(interceptor: Interceptor) {
        lookupInterceptors.add(interceptor)
    }

    fun addRequestHeaderHandle(handler: RequestHeaderProvider) {
        requestHeaderHandlers.add(handler)
    }

    fun addResponseHeaderInterceptors(handler: ResponseHeaderHandler) {
        responseHeaderHandlers.add(handler)
    }

    fun registerEvent(reporter: EventReporter) {
        eventReporters.add(reporter)
    }

    /** Hands an HTTP call's event to every registered reporter. */
    override fun report(event: CallEvent, taggable: Taggable, vararg msg: Any) {
        eventReporters.forEach { it.report(event, taggable, *msg) }
    }

    /** The headers that the registered parts add to a request for [url]. */
    fun requestHeaders(url: String): Map<String, String> =
        requestHeaderHandlers.fold(mutableMapOf()) { all, handler -> all.apply { putAll(handler.addRequestHeader(url)) } }

    /** Hands the headers of a response from [url] to the registered parts. */
    fun onResponseHeaders(url: String, headerGet: (String) -> String?) {
        responseHeaderHandlers.forEach { it.handleRspHeader(url, headerGet) }
    }

    /**
     * The event listener factory of an OkHttp client whose calls this center follows: each call's
     * [EventListenerStub] hands its events to [listener], the statistics helper's trackers, Hubble
     * and the registered reporters.
     */
    @JvmOverloads
    fun eventListenerFactory(listener: com.heytap.nearx.okhttp6.EventListener? = null): okhttp3.EventListener.Factory {
        HubbleDao.getDataBase(logger)?.initContext(context, this, HttpStatConfig(getComponent(StatisticCallback::class.java)))
        return okhttp3.EventListener.Factory {
            EventListenerStub(listener, getComponent(HttpStatHelper::class.java), this).forCall(it)
        }
    }

    /**
     * Turns on HTTP DNS: the GSLB manager adds the white-list and HTTP-DNS interceptors to the
     * lookup chain and the GSLB header hooks, and logs connection events as the [EventLogger].
     */
    @JvmOverloads
    fun enableHttpDns(
        env: RegionConfig,
        dnsConfig: DnsConfig,
        allnetConfig: AllnetDnsConfig = AllnetDnsConfig(false, env.region),
        traceInterceptor: RequestInterceptor? = null,
    ) {
        val manager = GslbDnsManager(this, env, dnsConfig, allnetConfig, DnsDao.initInstance(context, logger),
            preferences, traceInterceptor, null)
        regComponent(EventLogger::class.java, manager)
    }

    /**
     * The addresses of [host]: the registered interceptors in the order they were added, then the
     * local DNS. [retry] marks the lookup of an HTTP retry, the only one on which AllNet asks its server.
     */
    @JvmOverloads
    @Throws(UnknownHostException::class)
    fun lookup(host: String, port: Int? = null, url: String = "", retry: Boolean = false): List<IpInfo> {
        val request = DnsRequest(dnsIndex = DnsIndex(host, port), url = url, isHttpRetry = retry)
        val chain = lookupInterceptors + RealDnsInterceptor(::localLookup, logger)
        return RealInterceptorChain(chain, request, 0).proceed(request).getIpInfoListOrEmpty()
            .ifEmpty { throw UnknownHostException(host) }
    }

    /** One record holding all of the host's addresses, so the IP policy can order them. */
    private fun localLookup(host: String): List<IpInfo> = InetAddress.getAllByName(host).let { all ->
        listOf(IpInfo(host, DnsType.TYPE_LOCAL.value, ip = all[0].hostAddress.orEmpty()).apply {
            inetAddress = all[0]
            inetAddressList = CopyOnWriteArrayList(all)
        })
    }

    companion object {
        private val services = ConcurrentHashMap<Class<*>, Any>(
            mapOf(HttpClient::class.java to OkHttpRequestClient(), HostParser::class.java to HttpUrlHostParser())
        )

        private val ioPool: ExecutorService by lazy {
            Executors.newCachedThreadPool { Thread(it, "HeyCenter-io").apply { isDaemon = true } }
        }

        @JvmStatic
        fun <T> getService(type: Class<T>): T? = type.cast(services[type])

        @JvmStatic
        fun getIOExcPool(): ExecutorService = ioPool
    }
}

/** Sends the stack's own requests (to the DNS servers) with OkHttp. */
private class OkHttpRequestClient : HttpClient {
    private val client = OkHttpClient()

    override fun doRequest(request: c): d {
        val builder = Request.Builder().url(request.a())
        request.b().forEach { (name, value) -> builder.header(name, value) }
        val attributes = mutableMapOf<String, Any>()
        val call = client.newBuilder()
            .addNetworkInterceptor { chain ->
                chain.connection()?.route()?.socketAddress()?.address?.hostAddress?.let { attributes["targetIp"] = it }
                chain.proceed(chain.request())
            }
            .connectTimeout(request.connectTimeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(request.readTimeout.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(request.writeTimeout.toLong(), TimeUnit.MILLISECONDS)
            .build().newCall(builder.build())
        call.execute().use { response ->
            val headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
            response.headers().names().forEach { headers[it] = response.header(it).orEmpty() }
            return d(response.code(), headers, response.body()?.string(), attributes)
        }
    }
}

/** Splits http and https URLs; any other text is not a URL. */
private class HttpUrlHostParser : HostParser {
    override fun parse(urlString: String): UrlInfo? = HttpUrl.parse(urlString)?.run {
        UrlInfo(scheme(), username(), password(), host(), port(), pathSegments(), query(), fragment(), urlString)
    }

    override fun verifyAsIpAddress(host: String) = IpAddressUtils.isIp(host)
}
