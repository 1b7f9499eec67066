/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package common;

import androidx.annotation.Nullable;

/** MIME type checks. */
public final class MimeTypes {
    public static boolean isAudio(@Nullable String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
