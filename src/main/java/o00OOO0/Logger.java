package o00OOO0;

import android.util.Log;

import java.util.function.Supplier;

/**
 * The statistics SDK's logger: messages are built only when printed, and go to the Android log.
 * Debug messages print only after setDebug(true).
 */
public final class Logger {

    public static volatile boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void d(String tag, Supplier<String> msg) {
        if (debug) {
            Log.d(tag, msg.get());
        }
    }

    public static void log(String tag, Supplier<String> msg) {
        d(tag, msg);
    }

    public static void i(String tag, Supplier<String> msg) {
        Log.i(tag, msg.get());
    }

    public static void info(String tag, Supplier<String> msg) {
        i(tag, msg);
    }

    public static void warn(String tag, Supplier<String> msg) {
        Log.w(tag, msg.get());
    }

    public static void e(String tag, Supplier<String> msg) {
        Log.e(tag, msg.get());
    }

    public static void error(String tag, Supplier<String> msg) {
        e(tag, msg);
    }
}
