/*
 * Reports a statistics event by logging its name and key-value pairs at info level through the
 * optional logger; without a logger a report does nothing.
 */
package app.dns.ipswitch

import android.content.Context
import cache.HttpLogger
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class StatReporter(
    val context: Context,
    val appCode: Int = HttpStatHelper.APP_CODE,
    val callback: StatisticCallback?,
    val logger: HttpLogger?,
    val executor: Executor = Executors.newSingleThreadExecutor()
) {

    private val packageName by lazy { context.packageName }

    /**
     * Computed on first access only; any failure to read the package info leaves the version code
     * at 0.
     */
    private val statEventExtraVersionCode by lazy {
        var versionCode = 0
        try {
            versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (throwable: Throwable) {
        }
        versionCode
    }

    fun reportEvent(event: String, vararg keyValue: Pair<String, String>) {
        // toMap keeps the last value for a repeated key, so ("host" to "a", "host" to "b") logs
        // {host=b}.
        logger?.info("IPv6 StatHandler", "event $event,value ${keyValue.toMap()}")
    }
}
