/*
 * Contract for a tracing step: intercept wraps processChain, getSamplingRatio sets the sampling
 * odds, and recordSegment stores each finished TraceSegment.
 */
package app.trace

import com.heytap.nearx.tangramconfig.h.c
import com.heytap.nearx.tangramconfig.h.d

import java.io.IOException

interface RequestInterceptor {

    fun getSamplingRatio(): Int

    @Throws(IOException::class)
    fun intercept(request: c, method: String, processChain: (c) -> d): d

    @Throws(Exception::class)
    fun recordSegment(segment: TraceSegment)

}
