package app.trace

/**
 * 网络请求trace 配置类
 */
data class AppTraceConfig @JvmOverloads constructor(
    var enableTrace: Boolean,
    val traceConfigId: Long = 0L,
    var traceConfigCode: String = ""
)
