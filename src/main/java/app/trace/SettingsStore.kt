package app.trace

/**
 * The trace settings: the app's [AppTraceConfig] and how many requests in 100000 are traced
 * while it enables tracing.
 */
class SettingsStore(val traceConfig: AppTraceConfig, private val samplingRatio: Int) {
    fun getSamplingRatio(): Int = if (traceConfig.enableTrace) samplingRatio else 0
}
