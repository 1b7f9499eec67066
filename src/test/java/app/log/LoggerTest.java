/*
 * Checks that Logger passes each message to every added printer whose minimum priority it meets,
 * that an error gets its throwable's trace appended, and that a throwable caused by an unknown
 * host is dropped along with its null message. Printers are static, so tearDown clears them.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Test;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class LoggerTest {
    private static class Recorder extends AndroidLogPrinter {
        final List<String> lines = new ArrayList<>();

        Recorder(int level) {
            super(level);
        }

        @Override
        public int println(int level, String tag, String msg) {
            // Stores priority, tag and message as one line; Log.DEBUG is 3 and Log.ERROR is 6.
            lines.add(level + " " + tag + " " + msg);
            return 0;
        }
    }

    @After
    public void tearDown() {
        Logger.clearPrinters();
    }

    @Test
    public void eachPrinterGetsThePrioritiesItTakes() {
        Recorder all = new Recorder(Log.DEBUG);
        Recorder errors = new Recorder(Log.ERROR);
        Logger.addPrinter(all);
        Logger.addPrinter(errors);

        Logger.debug("T", "d");
        Logger.error("T", "e", new IllegalStateException("boom"));
        // A trace caused by a failed host lookup is filtered away, and its empty message with it.
        Logger.logWithThrowable(Log.ERROR, "T", null, new RuntimeException(new UnknownHostException()));

        // all receives the debug and error lines, errors receives only the error, and neither
        // receives the filtered throwable.
        assertEquals(2, all.lines.size());
        assertEquals("3 T d", all.lines.get(0));
        assertEquals(1, errors.lines.size());
        assertTrue(errors.lines.get(0).startsWith("6 T e\njava.lang.IllegalStateException: boom"));
    }
}
