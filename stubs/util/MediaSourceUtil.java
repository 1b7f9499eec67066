/* Stand-in for the player engine fork's checks (not rebuilt): the members the media layer calls; each check always runs. */
package util;

import android.net.Uri;

import androidx.annotation.Nullable;

/** Checks that throw on a false condition, a null reference or an empty uri. */
public final class MediaSourceUtil {

    private MediaSourceUtil() {
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(@Nullable T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static Uri validate(@Nullable Uri uri) {
        checkArgument(uri != null && !Uri.EMPTY.equals(uri), "The uri must not be empty.");
        return uri;
    }
}
