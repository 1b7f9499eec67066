/*
 * Records timestamps for the stages of one request, all taken from currentUptime, so only the
 * differences between them matter. Each mark method overwrites one field and returns the timer for
 * chaining, and every field stays 0 until it is marked. markConnectionDone fills the connect and
 * secure end times only where they are still unset, and copyFrom carries every field over from
 * another timer.
 */
package app.dns

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Locale

class RequestTimer {

    /**
     * Zero means never marked; the duration getters do not check for this.
     */
    var requestStartTime = 0L
        private set;

    var dnsStartTime = 0L
        private set;

    var dnsEndTime = 0L
        private set;

    var connectStartTime = 0L
        private set

    var secureStartTime: Long = 0
        private set

    var connectEndTime = 0L
        private set;

    var secureEndTime: Long = 0
        private set

    var requestSentTime: Long = 0L
        private set;

    var responseStartTime: Long = 0L
        private set;

    var firstByteTime: Long = 0L
        private set;

    var responseEndTime: Long = 0
        private set

    var requestEndTime: Long = 0
        private set

    var callEndTime: Long = 0L
        private set

    var timeoutTime: Long = 0L
        private set

    var retryStartTime: Long = 0
        private set

    var retryEndTime: Long = 0
        private set


    /**
     * Each call overwrites the value, so only the latest mark is kept.
     */
    fun markRequestStart(): RequestTimer {
        requestStartTime = currentUptime();
        return this;
    }

    fun markRequestEnd(): RequestTimer {
        requestEndTime = currentUptime()
        return this
    }

    fun markRequestSent(): RequestTimer {
        requestSentTime = currentUptime();
        return this;
    }

    fun markDnsStart(): RequestTimer {
        dnsStartTime = currentUptime()
        return this;
    }

    fun markConnectStart(): RequestTimer {
        connectStartTime = currentUptime()

        return this;
    }


    fun markSecureStart(): RequestTimer {
        secureStartTime = currentUptime();

        return this;
    }

    fun markDnsEnd(): RequestTimer {
        dnsEndTime = currentUptime();
        return this;
    }

    fun markConnectEnd(): RequestTimer {
        connectEndTime = currentUptime()
        return this;
    }

    fun markSecureEnd(): RequestTimer {
        secureEndTime = currentUptime()
        return this;
    }

    fun markFirstByte(): RequestTimer {
        firstByteTime = currentUptime()
        return this;
    }

    fun markResponseStart(): RequestTimer {
        responseStartTime = currentUptime()
        return this;
    }

    fun markTimeout(): RequestTimer {
        timeoutTime = currentUptime()
        return this;
    }

    fun markResponseEnd(): RequestTimer {
        responseEndTime = currentUptime()
        return this;
    }

    fun markCallEnd(): RequestTimer {
        callEndTime = currentUptime()
        return this;
    }

    /**
     * 标记连接完成：
     * 若连接结束时间未标记，则标记连接结束时间；
     * 若安全握手已开始但未结束，则同时标记安全握手结束时间
     */
    fun markConnectionDone(): RequestTimer {
        val now = currentUptime()
        // Only the first setting wins, so an end time already set by markConnectEnd is kept.
        if (connectEndTime == 0L) {
            connectEndTime = now
        }
        // Closes a handshake that began but never ended; if no handshake began, secureEndTime
        // stays 0.
        if (secureStartTime > 0 && secureEndTime == 0L) {
            secureEndTime = now
        }
        return this
    }

    /**
     * 标记重试开始时间
     */
    fun markRetryStart(): RequestTimer {
        // Overwritten on every call, so only the latest retry's start is kept.
        retryStartTime = currentUptime()
        return this
    }

    /**
     * 标记重试结束时间
     */
    fun markRetryEnd(): RequestTimer {
        retryEndTime = currentUptime()
        return this
    }

    /**
     * 获取连接开始时间
     */
    fun getConnectStartTimeValue(): Long = connectStartTime

    /**
     * Raw difference: with a start of 1500 and no end marked, the result is -1500.
     */
    fun getConnectDuration() = connectEndTime - connectStartTime

    /**
     * Same rule: a start of 1000 and an end of 1200 give 200 ms.
     */
    fun getSecureDuration() = secureEndTime - secureStartTime

    /**
     * SimpleDateFormat keeps mutable state, so one instance must not be used by several threads at
     * once.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault())

    /**
     * Uptime pauses during deep sleep, so a suspend in the middle of a request shortens the
     * measured intervals.
     */
    fun currentUptime() = SystemClock.uptimeMillis()

    fun copyFrom(timer: RequestTimer?) {
        // A null timer leaves every field unchanged.
        timer?.also {
            requestStartTime = it.requestStartTime;
            dnsStartTime = it.dnsStartTime
            dnsEndTime = it.dnsEndTime
            connectStartTime = it.connectStartTime
            connectEndTime = it.connectEndTime
            secureStartTime = it.secureStartTime
            secureEndTime = it.secureEndTime
            requestSentTime = it.requestSentTime;
            timeoutTime = it.timeoutTime;
            responseStartTime = it.responseStartTime
            firstByteTime = it.firstByteTime
            responseEndTime = it.responseEndTime
            callEndTime = it.callEndTime
            requestEndTime = it.requestEndTime
            retryStartTime = it.retryStartTime
            retryEndTime = it.retryEndTime
        }
    }
}
