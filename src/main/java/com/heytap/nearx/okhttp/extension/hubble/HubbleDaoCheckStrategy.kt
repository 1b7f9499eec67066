/*
 * Decides when stored network statistics are reported, and reports them as statistics events, one
 * per stored row. The check runs after each merged write in HubbleDao. On its first call it pushes
 * only if the summed call counts reach the cache minimum. On later calls it pushes once the
 * configured interval in minutes has passed since the last push. A push reads every row through
 * the DAO, commits one event per row, then drops all rows.
 */
package com.heytap.nearx.okhttp.extension.hubble

import android.content.Context
import cache.HttpLogger
import com.heytap.nearx.okhttp.extension.hubble.cloudconfig.HubbleConfigLogic
import com.heytap.nearx.statistics.event.StatEvent
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

class HubbleDaoCheckStrategy(private val dao : HubbleDao) : IDaoCheckStrategy{

    /**
     * Zero means no check has run yet for this instance. After that it holds the time of the first
     * check or of the last time-based push.
     */
    private var lastPushTime = 0L

    override fun checkIfNeedPushData(context: Context?, center : HeyCenter?, config: HttpStatConfig?, logger: HttpLogger) {
        val now = System.currentTimeMillis()
        // Falls back to 10 minutes and 100 calls when the center or its HubbleConfigLogic
        // component is missing.
        val realIntervalTime = center?.getComponent(HubbleConfigLogic::class.java)?.getReportIntervalTime(center) ?: 10L
        val realHubbleCacheMinSize = center?.getComponent(HubbleConfigLogic::class.java)?.getHubbleCacheMinSize(center) ?: 100
        logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: realIntervalTime = $realIntervalTime， realHubbleCacheMinSize = $realHubbleCacheMinSize")
        val needPush: Boolean
        //首次启动app会初始化lastPushTime
        if (lastPushTime == 0L) {
            // Set even when no push follows, so every later call uses only the time rule.
            lastPushTime = now
            val data: List<HubbleEntity> = dao.getAllHubbleList()
            var requestNumber = 0
            // Sums call_cnt over all rows. For example, rows with 40 and 70 give 110, which meets
            // the default minimum of 100, so a push follows.
            data.forEach {
                requestNumber += it.call_cnt
            }
            needPush = if(requestNumber >= realHubbleCacheMinSize){
                logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The number of requests is more than the cache threshold ")
                true
            }else{
                logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The number of requests is less than the cache threshold ")
                false
            }
        } else if (now - lastPushTime > realIntervalTime * 60 * 1000) {
            logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The time difference is more than the threshold  ")
            needPush = true
            lastPushTime = now
        } else {
            logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: The time difference is less than the threshold  ")
            needPush = false
        }
        logger.debug("HubbleLog", "HubbleDaoCheckStrategy: checkIfNeedPushData: needPush = $needPush")
        if (needPush) {
            pushData(context, config, logger)
        }
    }

    /**
     * Without a context no event is created, but the rows are still dropped at the end.
     */
    override fun pushData(context: Context?, config: HttpStatConfig?, logger: HttpLogger) {
        logger.debug("HubbleLog", "HubbleDaoCheckStrategy: pushData")
        val data: List<HubbleEntity> = dao.getAllHubbleList()
        data.forEach {
            // Each row gets a fresh event carrying the row's fields as strings, and each event is
            // committed on its own.
            context?.let { ctx -> StatEvent.create(ctx, config?.statisticCaller, logger) }?.apply{
                add("network_type",it.network_type)
                add("isp",it.isp)
                add("method",it.method)
                add("dest_ip",it.dest_ip)
                add("host",it.host)
                add("dns_cnt",it.dns_cnt.toString())
                add("dns_fail_cnt",it.dns_fail_cnt.toString())
                add("dns_suc_cnt",it.dns_suc_cnt.toString())
                add("dns_tm",it.dns_tm.toString())
                add("dns_max_tm",it.dns_max_tm.toString())
                add("dns_min_tm",it.dns_min_tm.toString())
                add("connect_cnt",it.connect_cnt.toString())
                add("connect_fail_cnt",it.connect_fail_cnt.toString())
                add("connect_suc_cnt",it.connect_suc_cnt.toString())
                add("connect_session_cnt",it.connect_session_cnt.toString())
                add("connect_tm",it.connect_tm.toString())
                add("connect_max_tm",it.connect_max_tm.toString())
                add("connect_min_tm",it.connect_min_tm.toString())
                add("connect_300ms_cnt",it.connect_300ms_cnt.toString())
                add("connect_500ms_cnt",it.connect_500ms_cnt.toString())
                add("connect_1s_cnt",it.connect_1s_cnt.toString())
                add("connect_3s_cnt",it.connect_3s_cnt.toString())
                add("header_cnt",it.header_cnt.toString())
                add("header_suc_cnt",it.header_suc_cnt.toString())
                add("header_tm",it.header_tm.toString())
                add("call_cnt",it.call_cnt.toString())
                add("call_suc_cnt",it.call_suc_cnt.toString())
                add("call_tm",it.call_tm.toString())
                add("call_300ms_cnt",it.call_300ms_cnt.toString())
                add("call_500ms_cnt",it.call_500ms_cnt.toString())
                add("call_1s_cnt",it.call_1s_cnt.toString())
                add("call_3s_cnt",it.call_3s_cnt.toString())
                commit(HttpStatHelper.APP_CODE, "20000", "20001");
            }
        }
        // Runs after every row has been handled, whether or not events were sent.
        dao.dropAllHubbleData()
    }

}
