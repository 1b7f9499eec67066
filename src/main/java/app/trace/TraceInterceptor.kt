/*
 * Wraps each request in a sampled trace. intercept asks TraceUtils for a segment built from the
 * URL, method and the sampling ratio in settingsStore, and without one it just runs processChain.
 * Otherwise it tags the request, runs the chain, fills end time and status, and in the finally
 * block hands the segment to a SegmentRecorder sharing the same settingsStore.
 */
package app.trace

import com.heytap.nearx.tangramconfig.h.c
import com.heytap.nearx.tangramconfig.h.d

import java.io.IOException

import app.util.TimeUtils

class TraceInterceptor(private val settingsStore: SettingsStore) : RequestInterceptor {

    private val segmentRecorder = SegmentRecorder(settingsStore)

    override fun getSamplingRatio() = settingsStore.getSamplingRatio()

    @Throws(IOException::class)
    override fun intercept(request: c, method: String, processChain: (c) -> d): d {
        // A null segment (not sampled, no usable host, or any failure inside createSegment) sends
        // the request through untouched and unrecorded.
        val segment = TraceUtils.createSegment(
            TraceUtils.buildUrl(
                request.a(),
                method,
                request.b()["Host"]
            ), getSamplingRatio()
        )
            ?: return processChain(request)
        var response: d? = null
        try {
            // Written before processChain runs so the chain sees this segment's traceId and level;
            // null values become empty strings.
            request.b()["traceId"] = segment.traceId ?: ""
            request.b()["level"] = segment.level ?: ""
            response = processChain(request)
            segment.serverIp = response.a("targetIp") as String? ?: ""
            segment.endTime = TimeUtils.now().toLong()
            segment.status = "${response.a()}"
        } catch (e: IOException) {
            segment.endTime = TimeUtils.now().toLong()
            segment.status = "error"
            segment.errorMsg = e.toString()
            throw e
        } catch (e: RuntimeException) {
            segment.endTime = TimeUtils.now().toLong()
            segment.status = "error"
            segment.errorMsg = e.toString()
            throw e
        } finally {
            // Recording failures must not affect the request result
            try {
                recordSegment(segment)
            } catch (t: Throwable) {
            }
        }
        return response!!
    }

    override fun recordSegment(segment: TraceSegment) {
        segmentRecorder.recordSegment(segment)
    }

    companion object
}
