package app.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Objects;

public final class LogUtils {

    @NonNull
    public static<T> T requireNonNull(@Nullable T obj){
        // Throws NullPointerException on null; used to fail fast before printers are stored.
        return Objects.requireNonNull(obj);
    }


    public static String appendThrowable(@NonNull String msg, @Nullable Throwable tr) {
        // Always joins with '\n', not LINE_SEPARATOR.
        return tr == null ? msg : msg + '\n' + getStackTraceString(tr);
    }

    /**
     * @param tr the throwable needs to be translated to string.
     * @return the string content of the throwable
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // DNS解析错误时会抛出该异常,直接过滤掉
        for (Throwable t = tr; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException) {
                return "";
            }
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also writes the causes, so the output covers the full chain.
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Returns true if the string is null or 0-length.
     *
     * @param str the string to be examined
     * @return true if str is null or zero length
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Platform dependent; it may be null if the property is unset.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
