package app.trace

import android.util.Log

/** Records the finished trace segments of the requests, in the log under the trace config's id. */
class SegmentRecorder(private val settingsStore: SettingsStore) {
    fun recordSegment(segment: TraceSegment) {
        Log.i("TapHttp.Trace", "${settingsStore.traceConfig.traceConfigId} $segment")
    }
}
