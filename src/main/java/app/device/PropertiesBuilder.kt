/*
 * Builds a per-process preferences file name from the current process name, adding the text after
 * its first colon. The process name is resolved lazily once, trying four sources in order:
 * Application.getProcessName on API 28+, ActivityThread through reflection, the ActivityManager
 * entry matching this pid, and /proc/<pid>/cmdline. propertiesFileName is also computed once, on
 * first access.
 */
package app.device

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import app.net.intOrZero
import cache.HttpLogger
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class PropertiesBuilder(
    val context: Context,
    val logger: HttpLogger?,
    appIdSuffix: String
) {

    private val propertiesTag = "properties"

    private val prefName = "pref_net_okhttp_v2"

    val propertiesFileName: String by lazy {
        val suffix = appIdSuffix
        // Example: suffix "_a" in process "pkg:push:x" gives flag "push_x" and name
        // "pref_net_okhttp_v2_a_push_x". In a process with no colon the result is
        // "pref_net_okhttp_v2_a".
        if (processFlag != null) "$prefName$suffix" + "_" + processFlag else "$prefName$suffix"
    }

    private val processName: String? by lazy {
        val value = resolveProcessName(context)
        logger?.info(propertiesTag, "buildProperties process($value)")
        value
    }

    /**
     * Recomputed on every access and logged each time a flag exists; only processName is cached.
     */
    val processFlag: String?
        get() {
            var result: String? = null
            val index = (processName?.indexOf(":")).intOrZero()
            // Requiring index > 0 means no colon (-1) or a colon in first position gives no flag.
            if (index > 0) {
                // Colons after the first are turned into underscores, so "a:b:c" yields "b_c".
                result = processName!!.substring(index + 1).replace(":".toRegex(), "_")
                logger?.info(propertiesTag, "buildProperties processFlag ($result)")
            }
            return result
        }

    fun getSystemProcessName(): String? {
        return if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else null
    }

    private fun resolveProcessName(context: Context): String? {
        // Each later source is tried only when the one before returned null or an empty string.
        var curProcessName = getSystemProcessName()
        if (!TextUtils.isEmpty(curProcessName)) {
            return curProcessName
        }

        curProcessName = readActivityThreadName()
        if (!TextUtils.isEmpty(curProcessName)) {
            return curProcessName
        }

        curProcessName = getRunningProcessName(context)
        if (!TextUtils.isEmpty(curProcessName)) {
            return curProcessName
        }

        return readProcCmdline(context)
    }

    private fun readActivityThreadName(): String? {
        var result: String? = null
        try {
            val clazz =
                Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
            // currentProcessName is static, hence invoke(null). Any reflection failure is printed
            // and leaves result null.
            val m = clazz.getDeclaredMethod("currentProcessName")
            m.isAccessible = true
            val processName = m.invoke(null)
            if (processName is String) {
                result = processName
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return result
    }

    private fun getRunningProcessName(context: Context): String? {
        try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A null list of running processes gives null, and the next source is then tried.
            val runningApps = manager.runningAppProcesses ?: return null
            for (process in runningApps) {
                if (process.pid == Process.myPid()) {
                    return process.processName
                }
            }
        } catch (ignore: Throwable) {
        }
        return null
    }

    private fun readProcCmdline(context: Context): String? {
        val pid = Process.myPid()
        var reader: BufferedReader? = null
        var ret: String?
        try {
            // cmdline holds NUL-separated arguments. readLine reads up to a newline or end of
            // file, and the trim below removes NULs because they are <= ' '.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            ret = reader.readLine()
            ret = if (!TextUtils.isEmpty(ret)) {
                // strip leading and trailing characters <= ' '
                var start = 0
                var end = ret!!.length - 1
                var isMiddle = false
                while (start <= end) {
                    val ch: Char = if (isMiddle) ret[end] else ret[start]
                    if (isMiddle) {
                        if (ch > ' ') break else end--
                    } else {
                        if (ch <= ' ') start++ else isMiddle = true
                    }
                }
                ret.subSequence(start, end + 1).toString()
            } else {
                ret
            }
            return ret
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }
}
