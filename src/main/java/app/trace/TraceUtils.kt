/*
 * Builds trace segments for requests. buildUrl turns a URL and method into a label, keeping the
 * path (with long digit runs and tokens masked) only for hosts containing one of hostSuffixes.
 * createSegment then applies sampling and returns a TraceSegment prefilled with app and device
 * data, or null, turning any failure into null.
 */
package app.trace

import android.net.Uri
import android.text.TextUtils

import com.heytap.nearx.taphttp.core.HeyCenter

import java.util.Random
import java.util.UUID

import app.endpoint.BrandTokens
import app.support.AppInfoProvider

import app.util.BrandNames
import app.util.TimeUtils

class TraceUtils {
    companion object {

        val hostSuffixes =
            listOf(".examplemobi.", ".examplemobile.", "." + BrandNames.brandName(BrandTokens.altBrandToken()) + "mobile.")
        val ipv4Regex =
            Regex("^((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}\$")

        /**
         * traceId生成逻辑
         */
        fun generateTraceId(): String {
            // A random UUID with its dashes removed, giving 32 hex characters.
            val traceId = UUID.randomUUID().toString()
            return traceId.replace("-".toRegex(), "")
        }

        /**
         * 日志trace抽样
         */
        private fun shouldSample(samplingRatio: Int): Boolean {
            return when {
                // The ratio is out of 100000: 500 samples about 0.5% of requests, 100000 or more
                // samples all, and 0 or less samples none.
                samplingRatio >= 100000 -> true
                samplingRatio <= 0 -> false
                else -> Random().nextInt(100000) < samplingRatio
            }
        }

        /**
         * url资源脱敏
         */
        private fun maskSensitiveData(url: String?): String? {
            if (url == null) {
                return url
            }
            var newUrl = url.replace("\\d{7,}".toRegex(), "**")
            newUrl = newUrl.replace("TOKEN_.{30}".toRegex(), "TOKEN_**")
            return newUrl
        }

        /**
         * 判断域名是否匹配指定后缀
         */
        private fun isTrackedHost(host: String): Boolean {
            if (host.isEmpty()) {
                return false
            }

            for (suffix in hostSuffixes) {
                // A substring match, so the suffix may sit anywhere in the host, not only at its
                // end.
                if (host.contains(suffix)) {
                    return true
                }
            }
            return false
        }

        /**
         * 应用包名，点号替换为短横线
         */
        private fun getAppPackage(): String? {
            val appId = HeyCenter.getService(AppInfoProvider::class.java)?.getAppId()
            // Dots become dashes, e.g. com.example.app gives com-example-app; a null or empty id
            // is returned unchanged.
            return if (!TextUtils.isEmpty(appId)) appId?.replace("\\.".toRegex(), "-") else appId
        }

        /**
         * 格式化URL
         */
        fun buildUrl(url: String, method: String, fillHost: String?): String? {
            val uri = Uri.parse(url)

            val host = uri.host
            // A missing host or an IPv4 literal is replaced by fillHost; with no fillHost there is
            // no label and the request goes untraced.
            val fixedHost = if (host.isNullOrEmpty() || host.matches(ipv4Regex)) {
                fillHost ?: return null
            } else {
                // The trim strips spaces and control characters (anything up to ' ') from either
                // host.
                host
            }.trim { it <= ' ' }
            if (fixedHost.isEmpty()) {
                return null
            }
            return if (!isTrackedHost(fixedHost)) {
                "$method ${uri.scheme}://${fixedHost}"
            } else {
                val path = maskSensitiveData(uri.encodedPath)
                "$method ${uri.scheme}://${fixedHost}$path"
            }
        }

        /**
         * 创建 Segment Trace 信息
         */
        fun createSegment(urlInfo: String?, samplingRatio: Int?): TraceSegment? {
            return try {
                if (samplingRatio == null || !shouldSample(samplingRatio)) {
                    null
                } else {
                    val traceId = generateTraceId()
                    if (urlInfo.isNullOrEmpty()) {
                        null
                    } else {
                        val infoProvider =
                            HeyCenter.getService(AppInfoProvider::class.java)
                        val traceSegment = TraceSegment()
                        // Without an AppInfoProvider service, the package, version, model and
                        // brand fields stay null.
                        infoProvider?.let { provider ->
                            traceSegment.appPackage = getAppPackage()
                            traceSegment.appVersion = provider.getAppVersion()
                            traceSegment.model = provider.getModel()
                            traceSegment.brand = provider.getBrand()
                        }
                        traceSegment.traceId = traceId
                        traceSegment.level = "1.1"
                        traceSegment.startTime = TimeUtils.now().toLong()
                        traceSegment.methodName = urlInfo
                        traceSegment
                    }
                }
            } catch (t: Throwable) {
                null
            }
        }
    }
}
