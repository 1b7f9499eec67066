/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
package common;

import androidx.annotation.Nullable;

/** MIME type checks. */
public final class DnsResult {
    public static boolean isAudio(@Nullable String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
