/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream.cache;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

public interface Cache extends OooO00o_2 {

    /** The number of cached bytes of key within [position, position + length); length -1 runs to the end. */
    long OooO0OO(String key, long position, long length);

    /** The cached span that holds position, or null. */
    @Nullable
    CacheSpan getSpan(String key, long position);

    /** Bytes from position to the next cached span, or -1 when none follows. */
    long getHoleLength(String key, long position);

    /** A new file to write the bytes of key from position into; committed by commitFile. */
    File startFile(String key, long position, long length) throws IOException;

    void commitFile(File file, long length) throws IOException;

    void removeSpan(CacheSpan span);

    void touch(CacheSpan span);
}
