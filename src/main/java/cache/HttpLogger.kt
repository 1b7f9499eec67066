/*
 * Level-gated logger over android.util.Log with an optional hook. Each level method returns early
 * when logLevel is above that level and builds a prefixed tag. It then offers the call to the
 * hook, and writes to Log only when no hook is set or the hook does not return true. formatMessage
 * turns a trailing Throwable argument into an appended stack trace.
 */
package cache

import android.util.Log
import java.util.Locale

class HttpLogger(
    var logLevel: LogLevel = LogLevel.LEVEL_WARNING,
    private val tagPrefix: String = defaultTag
) {
    companion object {
        /**
         * Shared by all instances and read only as the constructor default, so changing it affects
         * only loggers created afterwards.
         */
        var defaultTag = "TapHttp"
    }

    interface LogHook {
        fun onInfo(tag: String, format: String, error: Throwable?, vararg obj: Any?): Boolean
        fun onVerbose(tag: String, format: String, error: Throwable?, vararg obj: Any?): Boolean
        fun onDebug(tag: String, format: String, error: Throwable?, vararg obj: Any?): Boolean
        fun onWarning(tag: String, format: String, error: Throwable?, vararg obj: Any?): Boolean
        fun onError(tag: String, format: String, error: Throwable?, vararg obj: Any?): Boolean
    }

    private var logHook: LogHook? = null

    fun setLogHook(logHook: LogHook) {
        this.logHook = logHook
    }

    fun info(tag: String, format: String, error: Throwable? = null, vararg obj: Any?) {
        // A message passes only when logLevel is at or below this method's level.
        if (logLevel > LogLevel.LEVEL_INFO) return
        // The hook gets the unformatted format and args. Returning true means it handled the
        // message, and Log is skipped.
        if (logHook?.onInfo(buildTag(tag), format, error, *obj) != true) {
            Log.i(buildTag(tag), formatMessage(format, *obj), error)
        }
    }

    fun verbose(tag: String, format: String, error: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_VERBOSE) return
        if (logHook?.onVerbose(buildTag(tag), format, error, *obj) != true) {
            Log.v(buildTag(tag), formatMessage(format, *obj), error)
        }
    }

    fun debug(tag: String, format: String, error: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_DEBUG) return
        if (logHook?.onDebug(buildTag(tag), format, error, *obj) != true) {
            Log.d(buildTag(tag), formatMessage(format, *obj), error)
        }
    }

    fun warning(tag: String, format: String, error: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_WARNING) return
        if (logHook?.onWarning(buildTag(tag), format, error, *obj) != true) {
            Log.w(buildTag(tag), formatMessage(format, *obj), error)
        }
    }

    fun error(tag: String, format: String, error: Throwable? = null, vararg obj: Any?) {
        if (logLevel > LogLevel.LEVEL_ERROR) return
        if (logHook?.onError(buildTag(tag), format, error, *obj) != true) {
            Log.e(buildTag(tag), formatMessage(format, *obj), error)
        }
    }

    fun buildTag(tag: String?): String {
        // A null or empty tag gives the prefix alone. For example, prefix TapHttp with tag Net
        // gives TapHttp.Net.
        return if (tag.isNullOrEmpty()) tagPrefix else "$tagPrefix.$tag"
    }

    fun formatMessage(format: String?, vararg args: Any?): String {
        val extractedThrowable = extractThrowable(*args) // extract the throwable
        // Dropping the last element keeps the throwable out of String.format, so three args ending
        // in an exception leave two.
        val finalArgs = if (extractedThrowable != null) args.copyOf(args.size - 1) else args // 如果存在throwable 则只取前面的参数
        // With no args left, format is returned as is, so a literal % is never parsed. A format
        // exception yields an empty message.
        val message = if (finalArgs.isNotEmpty() && format != null) {
            try {
                java.lang.String.format(Locale.US, format, *finalArgs)
            } catch (e: Throwable) {
                ""
            }
        } else {
            format ?: ""
        }
        // The appended trace comes from the last vararg, not from the error parameter, which the
        // level methods pass to Log separately.
        return if (extractedThrowable == null) message else message + "  " + Log.getStackTraceString(extractedThrowable)
    }

    fun extractThrowable(vararg args: Any?): Throwable? {
        var throwable: Throwable? = null
        if (args.isNotEmpty()) {
            val arg = args[args.size - 1]
            if (arg is Throwable) {
                throwable = arg
            }
        }
        return throwable
    }
}
