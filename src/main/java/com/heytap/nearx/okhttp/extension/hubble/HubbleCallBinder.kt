/*
 * A single binder fills one HubbleEntity from one call's events and writes it out when the call
 * ends. Each end event subtracts the timestamp saved by its matching start event, so a start must
 * come before its end. Repeated DNS lookups and connects within the call add to the same counters.
 * Both onCallSuc and onCallFailed end in store(), which completes the key from the device
 * environment and hands the entity to the DAO.
 */
package com.heytap.nearx.okhttp.extension.hubble

import app.device.DeviceInfo
import app.support.EnvironmentInfo
import app.util.TimeUtils
import com.heytap.nearx.okhttp6.Call
import com.heytap.nearx.okhttp6.Connection
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Counts one call for Hubble: its DNS lookups, connects, response headers and the call itself,
 * with their times, and merges them into the stored row of the call's key when the call ends.
 */
class HubbleCallBinder(private val statHelper: HttpStatHelper) {
    /**
     * This is the only record the binder keeps, and every event writes into it until store()
     * passes it to the DAO.
     */
    private val entity = HubbleEntity()
    /**
     * Each start event overwrites its field, so an end event measures from the latest matching
     * start.
     */
    private var dnsStart = 0L
    private var connectStart = 0L
    private var headerStart = 0L
    private var callStart = 0L

    fun onCallStart() {
        callStart = TimeUtils.now()
        // This is assigned rather than incremented, so the binder counts one call even if this
        // runs twice.
        entity.call_cnt = 1
    }

    fun onDnsStart(call: Call) {
        dnsStart = TimeUtils.now()
        entity.dns_cnt++
        entity.host = call.request().url.host()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onDnsEnd(inetAddressList: List<InetAddress>) {
        entity.dns_suc_cnt++
        val time = TimeUtils.now() - dnsStart
        entity.dns_tm += time
        entity.dns_max_tm = maxOf(entity.dns_max_tm, time)
        // dns_min_tm starts at 0, so minOf alone would keep it at 0; the first success takes its
        // own time instead. For lookups of 40 ms then 25 ms, the minimum goes 40 then 25.
        entity.dns_min_tm = if (entity.dns_suc_cnt == 1) time else minOf(entity.dns_min_tm, time)
    }

    fun onConnectStart(call: Call, inetSocketAddress: InetSocketAddress) {
        connectStart = TimeUtils.now()
        entity.connect_cnt++
        entity.host = call.request().url.host()
        // An unresolved socket address gives an empty dest_ip.
        entity.dest_ip = inetSocketAddress.address?.hostAddress.orEmpty()
    }

    fun onConnectSuc() {
        entity.connect_suc_cnt++
        val time = TimeUtils.now() - connectStart
        entity.connect_tm += time
        entity.connect_max_tm = maxOf(entity.connect_max_tm, time)
        entity.connect_min_tm = if (entity.connect_suc_cnt == 1) time else minOf(entity.connect_min_tm, time)
        // The branches are tested from the highest threshold down, so a time lands in only one
        // bucket. 1200 ms counts only in connect_1s_cnt, and exactly 300 ms counts in none.
        when {
            time > 3000 -> entity.connect_3s_cnt++
            time > 1000 -> entity.connect_1s_cnt++
            time > 500 -> entity.connect_500ms_cnt++
            time > 300 -> entity.connect_300ms_cnt++
        }
    }

    fun onConnectFail() {
        entity.connect_fail_cnt++
    }

    fun connectionAcquired(call: Call, connection: Connection) {
        entity.connect_session_cnt++
        entity.host = call.request().url.host()
        entity.method = call.request().method()
        // This replaces the address set in onConnectStart, so the key uses the route of the
        // connection the call actually got.
        entity.dest_ip = connection.route().socketAddress().address?.hostAddress.orEmpty()
    }

    fun onHeaderStart() {
        headerStart = TimeUtils.now()
        entity.header_cnt++
    }

    fun onHeaderSuc() {
        entity.header_suc_cnt++
        entity.header_tm += TimeUtils.now() - headerStart
    }

    fun onCallSuc() {
        entity.call_suc_cnt = 1
        entity.call_tm = TimeUtils.now() - callStart
        when {
            // The same exclusive buckets apply to the call time, so a 450 ms call adds to
            // call_300ms_cnt only.
            entity.call_tm > 3000 -> entity.call_3s_cnt++
            entity.call_tm > 1000 -> entity.call_1s_cnt++
            entity.call_tm > 500 -> entity.call_500ms_cnt++
            entity.call_tm > 300 -> entity.call_300ms_cnt++
        }
        store()
    }

    fun onCallFailed(call: Call, ioe: IOException) {
        // a lookup that never ended failed
        if (entity.dns_cnt > entity.dns_suc_cnt) entity.dns_fail_cnt++
        entity.host = call.request().url.host()
        entity.method = call.request().method()
        // The duration is kept even on failure, while call_suc_cnt stays at 0.
        entity.call_tm = TimeUtils.now() - callStart
        store()
    }

    /** The network type and carrier come from the center's device environment. */
    private fun store() {
        // With no database, nothing is stored and the entity keeps its values.
        val dao = HubbleDao.getDataBase(statHelper.logger) ?: return
        (dao.heyCenter?.getComponent(EnvironmentInfo::class.java) as? DeviceInfo)?.let {
            // Only a DeviceInfo component fills these; otherwise network_type and isp stay empty
            // and the key has empty slots there.
            entity.network_type = it.getNetworkType()
            entity.isp = it.getCarrierName()
        }
        entity.key = listOf(entity.network_type, entity.isp, entity.method, entity.dest_ip, entity.host).joinToString("|")
        dao.updateHubbleEntity(entity)
    }
}
