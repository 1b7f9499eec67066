package com.heytap.nearx.okhttp.extension.util

import com.heytap.nearx.okhttp6.Request
import java.util.WeakHashMap

/** Values kept beside a request for as long as it lives: the category of its last response code and its target address. */
object RequestExtFunc {
    private val lastResponseCodes = WeakHashMap<Request, Int>()
    private val targetIps = WeakHashMap<Request, String>()

    fun setLastResponseCode(request: Request, code: Int) {
        synchronized(lastResponseCodes) { lastResponseCodes[request] = code }
    }

    fun setTargetIP(request: Request, ip: String) {
        synchronized(targetIps) { targetIps[request] = ip }
    }

    fun getTargetIP(request: Request): String? = synchronized(targetIps) { targetIps[request] }
}
