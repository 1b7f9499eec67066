/*
 * Sends log lines to android.util.Log, filtered by a minimum priority; the no-argument constructor
 * uses Integer.MIN_VALUE, so every priority passes.
 */
package app.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AndroidLogPrinter implements LogPrinter{

    public int level;

    public AndroidLogPrinter(){
        this(Integer.MIN_VALUE);
    }

    public AndroidLogPrinter(int pLevel) {
        level = pLevel;
    }

    @Override
    public int println(int pLevel, @Nullable String pTag, @NonNull String pMsg) {
        // Returns the platform's count of bytes written.
        return android.util.Log.println(pLevel, pTag, pMsg);
    }

    @Override
    public boolean isLoggable(int pLevel) {
        return pLevel >= level;
    }
}
