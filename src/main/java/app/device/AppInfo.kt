/*
 * Supplies the app's package id and version name, plus the device model and brand, to
 * AppInfoProvider callers. The package's PackageInfo and ApplicationInfo are each looked up from
 * PackageManager on first use through lazy holders. A failed lookup is logged through the optional
 * logger and kept as null, so the getters fall back to "0" instead of throwing.
 */
package app.device

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import app.support.AppInfoProvider
import cache.HttpLogger

class AppInfo(private val context: Context, private val logger: HttpLogger?) : AppInfoProvider {

    private val tag = "Util"
    /**
     * The initializer returns null rather than throwing, so a failed lookup is cached as null and
     * never retried for this instance.
     */
    private val packageInfoLazy = lazy {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Throwable) {
            logger?.error(tag, "Failed to get PackageInfo", e)
            null
        }
    }
    private val applicationInfoLazy = lazy {
        try {
            // GET_META_DATA asks PackageManager to also fill the metaData bundle of the returned
            // ApplicationInfo.
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        } catch (e: Throwable) {
            logger?.error(tag, "Failed to get ApplicationInfo", e)
            null
        }
    }
    private val displayIdProp = "ro.build_bak.display.id"

    // true when the app is debuggable or its ApplicationInfo is unavailable
    private val debuggableLazy = lazy {
        val info = applicationInfo
        !(info != null && info.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0)
    }


    private val applicationInfo: ApplicationInfo? by applicationInfoLazy

    private val packageInfo: PackageInfo? by packageInfoLazy

    override fun getAppId(): String {
        // Gives "0" when PackageInfo is null; getAppVersion does the same when versionName is also
        // null.
        return packageInfo?.packageName ?: "0"
    }

    override fun getAppVersion(): String {
        return packageInfo?.versionName ?: "0"
    }

    override fun getModel(): String {
        return Build.MODEL
    }

    override fun getBrand(): String {
        return Build.BRAND
    }
}
