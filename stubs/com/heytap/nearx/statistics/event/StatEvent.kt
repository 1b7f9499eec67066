package com.heytap.nearx.statistics.event

import android.content.Context
import cache.HttpLogger
import com.heytap.nearx.taphttp.statitics.StatisticCallback

/**
 * Stand-in for the outside statistics SDK's event (served by no registry): its fields are
 * collected, and commit writes the event to the log instead of uploading it.
 */
class StatEvent private constructor(private val logger: HttpLogger) {
    private val fields = LinkedHashMap<String, String>()

    fun add(key: String, value: String) = apply { fields[key] = value }

    fun commit(appCode: Int, category: String, eventId: String) {
        logger.info(TAG, "commit $appCode/$category/$eventId $fields")
    }

    companion object {
        const val TAG = "StatEvent"

        @JvmStatic
        fun create(context: Context, caller: StatisticCallback?, logger: HttpLogger): StatEvent? = StatEvent(logger)
    }
}
