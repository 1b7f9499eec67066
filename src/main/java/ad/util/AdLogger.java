/*
 * Thin static wrappers that route ad log lines to android.util.Log at debug, info or error level.
 */
package ad.util;

import android.util.Log;

/**
 * The ad shell's log, through android.util.Log.
 */
public class AdLogger {
    public static final String TAG = "HT_AD";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Uses the shared "HT_AD" tag when the caller gives none.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
