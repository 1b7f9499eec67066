package app.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The dispatcher calls isLoggable before println, once per message and printer.
 */
public interface LogPrinter {

    /**
     *
     * @param level 日志优先级
     * @param tag   日志标签
     * @param msg   需要打印的日志
     */
    int println(int level, @Nullable String tag, @NonNull String msg);

    /**
     *
     * @param level 日志优先级
     * @return 该优先级的日志是否需要打印
     */
    boolean isLoggable(int level);
}
