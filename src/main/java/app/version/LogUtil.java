/*
 * Logs a throwable at error level under a tag, with no message.
 */
package app.version;

import android.util.Log;

import app.log.Logger;

final class LogUtil {

    static void e(String tag, Throwable e) {
        Logger.logWithThrowable(Log.ERROR, tag, null, e);
    }
}
