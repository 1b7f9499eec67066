/*
 * Mutable, serializable record of one traced request, filled by TraceUtils.createSegment at the
 * start and by TraceInterceptor after the call, then passed on to be recorded.
 */
package app.trace

import java.io.Serializable

@Suppress("KDocMissingDocumentation")
class TraceSegment : Serializable {

    var traceId: String? = null

    var methodName: String? = null
    var level: String? = null
    var appPackage: String? = null
    var serverIp: String? = null
    var brand: String? = null
    var appVersion: String? = null
    var model: String? = null
    var startTime: Long = 0
    var endTime: Long = 0
    var errorMsg: String? = null
    /**
     * Holds the response's a() value as text on success, or "error" when the call threw; errorMsg
     * is only set in that case.
     */
    var status: String? = null
    val attachments: MutableMap<String, String> = HashMap()

    /**
     * Drops the pair if key or value is null or empty; a repeated key overwrites the earlier
     * value.
     */
    fun addAttachment(key: String?, value: String?) {
        if (!key.isNullOrEmpty() && !value.isNullOrEmpty()) {
            attachments[key] = value
        }
    }

    override fun toString(): String {
        return "AndroidTraceSegment{" +
                "traceId='" + traceId + '\'' +
                ", methodName='" + methodName + '\'' +
                ", level='" + level + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", brand='" + brand + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", model='" + model + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", status='" + status + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", attachmentList='" + attachments + '}'
    }
}
