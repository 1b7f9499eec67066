/*
 * Static logging facade that sends messages at an Android log priority to one shared, pluggable
 * LogPrinter, splitting long text into pieces of at most 1100 characters. Nothing is written until
 * setPrinter installs a non-null printer.
 */
package ipc.core;

import android.text.TextUtils;
import android.util.Log;

public class IpcLogger {

    public static LogPrinter printer;

    public static void verbose(String tag, String msg) {
        printChunked(Log.VERBOSE, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        printChunked(Log.ERROR, tag, msg, tr);
    }

    // Splits long messages into pieces of at most 1100 characters
    public static void printChunked(int level, String tag, String msg, Throwable tr) {
        if (printer == null) {
            return;
        }
        // A null or empty message is dropped even when tr is non-null, so the stack trace is not
        // logged either.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The stack trace goes after a newline and is chunked along with the message text.
        if (tr != null) {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        final int len = msg.length();
        final int threshold = 1100;
        // Example: 2500 characters gives loopCount 2, which prints 0–1100 and 1100–2200, then the
        // tail 2200–2500 below.
        int loopCount = len / threshold;
        int index = 0;
        if (loopCount > 0) {
            printer.println(level, tag, msg.substring(0, threshold));
            index = threshold;
            for (int i = 1; i < loopCount; i++) {
                printer.println(level, tag, msg.substring(index, index + threshold));
                index += threshold;
            }
        }
        // When the length is an exact multiple of 1100 there is no tail, so no empty line is
        // printed.
        if (index != len) {
            printer.println(level, tag, msg.substring(index, len));
        }
    }

    /**
     * Replaces the printer for every caller; passing null turns all logging off.
     */
    public static void setPrinter(LogPrinter printer) {
        IpcLogger.printer = printer;
    }

    public static void info(String tag, String msg) {
        printChunked(Log.INFO, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        printChunked(Log.DEBUG, tag, msg, null);
    }

    /**
     * Logs at ERROR level like error, but with no stack trace.
     */
    public static void errorMessage(String tag, String msg) {
        printChunked(Log.ERROR, tag, msg, null);
    }
}
