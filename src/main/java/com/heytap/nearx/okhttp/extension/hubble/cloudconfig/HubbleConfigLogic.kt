package com.heytap.nearx.okhttp.extension.hubble.cloudconfig

import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * The Hubble upload settings, registered as a center component: the push interval in minutes
 * and the number of calls that starts the first push.
 */
class HubbleConfigLogic(private val reportIntervalTime: Long, private val hubbleCacheMinSize: Int) {
    fun getReportIntervalTime(center: HeyCenter): Long = reportIntervalTime

    fun getHubbleCacheMinSize(center: HeyCenter): Int = hubbleCacheMinSize
}
