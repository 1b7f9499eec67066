/*
 * Fans each log call out to a list of LogPrinter objects, first turning an attached Throwable into
 * stack-trace text. Printers sit in a CopyOnWriteArrayList, so add, addAll and clear may run while
 * dispatch iterates; dispatch itself is synchronized and always returns 0.
 */
package app.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogDispatcher {

    public final List<LogPrinter> printers = new CopyOnWriteArrayList<>();

    public synchronized int dispatch(int priority, @Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {

        // handle Throwable
        if (tr != null) {
            // With a message, the trace follows after a newline; without one, the trace alone
            // becomes the message. An UnknownHostException in the cause chain yields no trace
            // text, so a null message then stays empty and nothing prints.
            if (msg != null)
                msg = LogUtils.appendThrowable(msg, tr);
            else
                msg = LogUtils.getStackTraceString(tr);
        }

        // handle empty msg
        if (LogUtils.isEmpty(msg))
            return 0;
        for (LogPrinter printer : printers) {
            // Each printer applies its own threshold.
            if (printer.isLoggable(priority)) {
                printer.println(priority, tag, msg);
            }
        }
        return 0;
    }

    /**
     *
     * 等价于<code>printers.clear()</code>.
     * @see List#clear()
     */
    public void clear() {
        printers.clear();
    }

    public void addAll(@NonNull List<LogPrinter> pLogPrinters) {
        // A null list throws NullPointerException before anything is added.
        printers.addAll(LogUtils.requireNonNull(pLogPrinters));
    }

    public void add(@NonNull LogPrinter pLogPrinter) {
        printers.add(LogUtils.requireNonNull(pLogPrinter));
    }
}
