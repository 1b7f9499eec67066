package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The wall clock in milliseconds, and the same moment formatted for logs.
 */
object TimeUtils {
    fun now(): Long = System.currentTimeMillis()

    fun nowMillis(): Long = now()

    fun currentTime(): Long = now()

    fun currentTimeMillis(): Long = now()

    fun formatNow(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(now()))
}

fun now(): Long = TimeUtils.now()
