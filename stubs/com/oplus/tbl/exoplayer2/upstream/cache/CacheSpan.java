/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream.cache;

import java.io.File;

/** Bytes [position, position + length) of a key, held in one file. */
public final class CacheSpan {
    public final String key;
    public final long position;
    public final long length;
    public final File file;
    public long lastTouchTimestamp;

    public CacheSpan(String key, long position, long length, File file, long lastTouchTimestamp) {
        this.key = key;
        this.position = position;
        this.length = length;
        this.file = file;
        this.lastTouchTimestamp = lastTouchTimestamp;
    }
}
