/*
 * Reports network state and a numeric device id to EnvironmentInfo callers. Each network method
 * asks ConnectivityManager afresh for the active network and maps it to a label: the network
 * generation, the carrier name or, on Wi-Fi, a tag taken from the SSID or from the supplier passed
 * to setTagSupplier. getDeviceId turns a source string into a number by hashing it. It uses
 * adgValid when that is non-empty, and otherwise the value read from AdgSourceProvider under a
 * lock. Most lookups catch failures, log them and return "unknown" or false.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import app.adg.AdgSourceProvider
import app.net.SsidFormatter
import app.support.EnvironmentInfo
import cache.HttpLogger

class DeviceInfo(
    private val context: Context,
    private val logger: HttpLogger,
    @Volatile private var adgValid: String,
    private val useCachedSsid: Boolean,
    private val preferences: SharedPreferences?
) : EnvironmentInfo {

    companion object {
        private val TAG = DeviceInfo::class.java.simpleName
        private var cachedSource = "none"
        private var cachedSourceAlt = "none"
    }

    private val lock = Any()
    /**
     * Stays null until setTagSupplier is called, so getGslbKey returns null before that.
     */
    private var gslbKeySupplier: (() -> String?)? = null

    override fun setTagSupplier(supplier: () -> String?) {
        gslbKeySupplier = supplier
    }

    @SuppressLint("MissingPermission")
    fun getActiveNetworkInfo(ctx: Context): NetworkInfo? {
        var info: NetworkInfo? = null
        // "connectivity" is the Context.CONNECTIVITY_SERVICE key; a null service gives null, the
        // same as having no active network.
        val systemService: Any? = ctx.getSystemService("connectivity")
        if (systemService != null) {
            info = (systemService as ConnectivityManager).activeNetworkInfo
        }
        return info
    }

    @SuppressLint("MissingPermission")
    fun getWifiSsid(context: Context): String {
        // Up to API 26 the SSID comes from the WifiManager connection. API 27 to 29 use extraInfo
        // of a connected active network. Newer versions fall through to "". The system reports
        // SSIDs wrapped in double quotes, so "\"home\"" becomes home.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            return wifiManager.connectionInfo.ssid.replace("\"", "")

        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            val systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (systemService != null) {
                val networkInfo = (systemService as ConnectivityManager).activeNetworkInfo
                if (networkInfo != null) {
                    if (networkInfo.isConnected) {
                        if (networkInfo.extraInfo != null) {
                            return networkInfo.extraInfo.replace("\"", "")
                        }
                    }
                }
            }
        }
        return ""
    }

    /**
     * 网络类型
     */
    fun getNetworkType(): String {
        // Returns "UNKNOWN" when there is no active network, when it is not connected, or when its
        // type is neither mobile nor Wi-Fi.
        val info = getActiveNetworkInfo(context)
        var networkType = "UNKNOWN"
        if (info != null && info.isConnected) {
            when (info.type) {
                ConnectivityManager.TYPE_MOBILE ->
                    when (info.getSubtype()) {
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_GPRS,
                        TelephonyManager.NETWORK_TYPE_GSM,
                        TelephonyManager.NETWORK_TYPE_IDEN -> networkType = "2G"
                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_EVDO_B,
                        TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_EHRPD,
                        TelephonyManager.NETWORK_TYPE_UMTS,
                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSPAP,
                        TelephonyManager.NETWORK_TYPE_HSUPA,
                        TelephonyManager.NETWORK_TYPE_TD_SCDMA
                        ->  networkType = "3G"
                        // IWLAN, which is cellular service carried over Wi-Fi, is counted as 4G
                        // here.
                        TelephonyManager.NETWORK_TYPE_IWLAN,
                        TelephonyManager.NETWORK_TYPE_LTE->
                            networkType = "4G"
                        TelephonyManager.NETWORK_TYPE_NR ->
                            networkType = "5G"
                        else -> when (info.subtypeName) {
                            "CDMA2000",
                            "WCDMA",
                            "TD-SCDMA" ->  networkType = "3G"
                            else -> {}
                        }
                    }
                ConnectivityManager.TYPE_WIFI -> networkType = "WIFI"
            }
        }
        return networkType
    }

    fun getGslbKey(): String? {
        return gslbKeySupplier?.invoke()
    }

    @SuppressLint("MissingPermission")
    fun getCarrierName(): String {
        // Gives "unknown" with no active network and "wifi" on Wi-Fi. Otherwise it gives the SIM
        // operator name, or "mobile" when that is empty. A thrown failure is logged and ends in
        // "unknown".
        try {
            val systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            val activeNetworkInfo = (systemService as ConnectivityManager).activeNetworkInfo
            val isNetConnect = activeNetworkInfo != null
            if (!isNetConnect) {
                return "unknown"
            } else if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                return "wifi"
            }
            val simService = context.getSystemService(Context.TELEPHONY_SERVICE)
            val carrier = (simService as TelephonyManager).simOperatorName
            return if (!carrier.isNullOrEmpty()) carrier else "mobile"
        } catch (e: Throwable) {
            logger.error(TAG, "getCarrierName--Exception", e)
        }
        return "unknown"
    }

    @SuppressLint("MissingPermission")
    override fun isEnabled(): Boolean {
        try {
            val systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            val activeNetwork = (systemService as ConnectivityManager).activeNetworkInfo ?: return false

            // Counts the network as usable if it is either available or connected, not only when
            // both hold.
            return activeNetwork.isAvailable || activeNetwork.isConnected
        } catch (e: Exception) {
            logger.error(TAG, "isConnectNet", e)
        }
        return false
    }

    @SuppressLint("MissingPermission")
    override fun getCarrier(): String? {
        // Works like getCarrierName except on Wi-Fi, where a tag is derived instead of the fixed
        // "wifi".
        try {
            val systemService = context.getSystemService (Context.CONNECTIVITY_SERVICE)
            val activeNetworkInfo = (systemService as ConnectivityManager).activeNetworkInfo ?:return "unknown"
            if (activeNetworkInfo.type != ConnectivityManager.TYPE_WIFI) {
                val simService = context.getSystemService(Context.TELEPHONY_SERVICE)
                val carrier = (simService as TelephonyManager).simOperatorName
                return if (!carrier.isNullOrEmpty()) carrier else  "mobile"
            } else {
                var tag: String? = "wifi"
                try {
                    // With useCachedSsid set, the SSID is never read, so the tag can only come
                    // from the supplier or stay "wifi".
                    val ssid = if (useCachedSsid) {
                        null
                    } else {
                        getWifiSsid(context)
                    }
                    // Priority: the formatted SSID, then a non-empty supplier key, else "wifi".
                    // Above API 29 getWifiSsid returns "", so the supplier decides.
                    if (!ssid.isNullOrEmpty()) {
                        tag = SsidFormatter.format(ssid)
                    } else {
                        val gslbKey = getGslbKey()
                        if (!gslbKey.isNullOrEmpty()) {
                            tag = gslbKey
                        }
                    }
                } catch (e: Throwable) {
                    // A failure here keeps the tag set so far and is only logged at debug level,
                    // so the method still returns it.
                    logger.debug(TAG, "get ssid error", e)
                }
                return tag
            }
        } catch (e: Throwable) {
            logger.error(TAG, "getCarrierName--Exception", e)
        }
        return "unknown"
    }

    override fun getBrand(): String {
        return Build.BRAND
    }

    override fun getDeviceId(): String {
        var deviceId: String
        // When adgValid is non-empty this path returns without taking the lock or reading
        // preferences.
        if (adgValid.isNotEmpty()) {
            logger.debug(TAG, "adgSource is $adgValid")
            // Example: a hashCode of -1234567 gives abs 1234567, and 1234567 % 100000 gives
            // "34567".
            return (Math.abs(adgValid.hashCode()) % 100000).toString()
        }
        // The lock serializes reads through AdgSourceProvider across threads. A null source is
        // hashed as an empty string.
        synchronized(lock) {
            var adgSource: String? = AdgSourceProvider.adgSource(preferences, logger)
            if (adgSource == null) adgSource = ""
            logger.debug(TAG, "adgSource is $adgSource")
            deviceId = (Math.abs(adgSource.hashCode()) % 100000).toString()
        }
        return deviceId
    }

    override fun getModel(): String {
        return Build.MODEL
    }
}
