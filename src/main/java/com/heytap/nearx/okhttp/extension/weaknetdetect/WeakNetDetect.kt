@file:Suppress("UNUSED_PARAMETER")

package com.heytap.nearx.okhttp.extension.weaknetdetect

import com.heytap.nearx.okhttp6.Call
import com.heytap.nearx.okhttp6.Connection
import com.heytap.nearx.okhttp6.Protocol
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * The weak-network detector's view of a call. It is made only where probing is supported
 * ([WeakNetSendUtil.isSupportDetect]), which this build does not, so it takes the events and does nothing.
 */
class WeakNetDetect(private val statHelper: HttpStatHelper) {
    fun callEnd(call: Call) {}
    fun callFailed(call: Call, ioe: IOException) {}
    fun connectStart(call: Call, inetSocketAddress: InetSocketAddress) {}
    fun connectSocketEnd(call: Call) {}
    fun connectEnd(call: Call, protocol: Protocol?) {}
    fun connectFailed(call: Call, ioe: IOException, protocol: Protocol?) {}
    fun connectionAcquired(call: Call, connection: Connection) {}
    fun dnsEnd(call: Call, inetAddressList: List<InetAddress>) {}
    fun newSteam(call: Call) {}
    fun raceTcpResult(call: Call, pickResult: Boolean, hasConnect: Long) {}
    fun responseHeadersEnd(call: Call, connection: Connection) {}
    fun responseBodyEnd(call: Call, connection: Connection) {}
}
