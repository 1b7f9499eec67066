package app.floating.callback;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies an int computed from a Context, which must not be null.
 */
public interface ContextIntProvider {

    /**
     * 值提供
     *
     * @param context 上下文
     * @return 值
     */
    int getValue(@NotNull Context context);
}
