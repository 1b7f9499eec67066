/*
 * Writes every message under the single tag "MspSdk", with the caller's tag put before the text.
 */
package com.heytap.mspsdk.log;

import android.util.Log;

public final class MspLog {

    private static final String TAG = "MspSdk";

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    /**
     * Detail that is normally not wanted: verbose.
     */
    public static void iIgnore(String tag, String msg) {
        // Verbose level, so these lines show only when verbose logging for the tag is on.
        Log.v(TAG, tag + ": " + msg);
    }

    public static void e(Throwable tr) {
        // String.valueOf prints "null" when tr is null.
        Log.e(TAG, String.valueOf(tr), tr);
    }

    public static void e(String tag, Throwable tr) {
        // Here the caller's tag is the whole message.
        Log.e(TAG, tag, tr);
    }
}
