package app.log;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Static front end over one shared LogDispatcher. Every method returns 0, and nothing is printed
 * until a printer is added.
 */
public final class Logger {

    @NonNull
    public static LogDispatcher dispatcher = new LogDispatcher();

    /**
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int warn(String tag, String msg) {
        return log(Log.WARN, tag, msg);
    }

    /**
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int warn(String tag, String msg, Throwable tr) {
        return logWithThrowable(Log.WARN, tag, msg, tr);
    }

    /**
     *
     * @param tag 用来说明日志消息的来源. 一般都是指调用该日志的类或者Activity名称.
     * @param msg 用户指定的日志消息
     */
    public static int info(String tag, String msg) {
        return log(Log.INFO, tag, msg);
    }

    /**
     *
     * @param tag 用来说明日志消息的来源. 一般都是指调用该日志的类或者Activity名称.
     * @param msg 用户指定的日志消息
     */
    public static int error(String tag, String msg) {
        return log(Log.ERROR, tag, msg);
    }

    /**
     *
     * @param tag 用来说明日志消息的来源. 一般都是指调用该日志的类或者Activity名称.
     * @param msg 用户指定的日志消息
     * @param tr  需要打印的异常
     */
    public static int error(String tag, String msg, Throwable tr) {
        return logWithThrowable(Log.ERROR, tag, msg, tr);
    }

    /**
     *
     * @param tag 用来说明日志消息的来源. 一般都是指调用该日志的类或者Activity名称.
     * @param msg 用户指定的日志消息
     */
    public static int debug(String tag, String msg) {
        return log(Log.DEBUG, tag, msg);
    }

    /**
     *
     * @param tag 用来说明日志消息的来源. 一般都是指调用该日志的类或者Activity名称.
     * @param msg 用户指定的日志消息
     * @param tr  需要打印的异常
     */
    public static int debug(String tag, String msg, Throwable tr) {
        return logWithThrowable(Log.DEBUG, tag, msg, tr);
    }

    /**
     *
     * @param priority 日志优先级
     * @param tag 日志标签
     * @param msg 用户指定的日志消息
     */
    public static int log(int priority, String tag, String msg) {
        return logWithThrowable(priority, tag, msg, null);
    }

    /**
     *
     * @param priority 日志级别
     * @param tag      日志标签
     * @param msg      日志消息
     * @param tr       指定的异常
     * @return int      始终为 0
     */
    public static int logWithThrowable(int priority, String tag, String msg, Throwable tr) {
        // If the throwable's cause chain holds an UnknownHostException and msg is null, the
        // message is dropped entirely.
        return  LogUtils.requireNonNull(dispatcher).dispatch(priority, tag, msg, tr);
    }

    /**
     * 添加打印器集合
     *
     * @param pLogPrinters 日志打印器集合
     */
    public static void addPrinters(@NonNull List<LogPrinter> pLogPrinters) {
        // A null list throws before any printer is added.
        dispatcher.addAll(LogUtils.requireNonNull(pLogPrinters));
    }

    /**将所有打印器从集合中移除。*/
    public static void clearPrinters() {
        // After this, all log calls are silently discarded until a printer is added again.
        dispatcher.clear();
    }

    /**添加单个打印器*/
    public static void addPrinter(@NonNull LogPrinter pLogPrinter) {
        dispatcher.add(LogUtils.requireNonNull(pLogPrinter));
    }

    /** Short forms used by the media code. */
    public static int w(String tag, String msg) {
        return warn(tag, msg);
    }

    public static int e(String tag, String msg) {
        return error(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return error(tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        return info(tag, msg);
    }

    public static int d(String tag, String msg) {
        return debug(tag, msg);
    }

    /** Debug level. */
    public static int log(String tag, String msg) {
        return debug(tag, msg);
    }

    /** A String.format message at warn level. */
    public static int warn(String tag, String format, Object... args) {
        return warn(tag, String.format(format, args));
    }

    /** A String.format message at debug level. */
    public static int debugFormat(String tag, String format, Object... args) {
        return debug(tag, String.format(format, args));
    }

    /** The object's public fields as "Name{field=value, ...}". */
    public static String dump(Object object) {
        StringBuilder builder = new StringBuilder(object.getClass().getSimpleName()).append('{');
        for (java.lang.reflect.Field field : object.getClass().getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                try {
                    builder.append(field.getName()).append('=').append(field.get(object)).append(", ");
                } catch (IllegalAccessException ignored) {
                    // public fields are readable
                }
            }
        }
        return builder.append('}').toString();
    }

    /** A time in milliseconds as hours:mm:ss.SSS. */
    public static String formatTime(long timeMs) {
        return String.format(java.util.Locale.US, "%d:%02d:%02d.%03d",
                timeMs / 3600000, timeMs / 60000 % 60, timeMs / 1000 % 60, timeMs % 1000);
    }
}
