/*
 * cacheChunk walks the range from its start, skipping spans the cache returns and reading each
 * hole through readHole. endPosition and bytesCached are shared state that every onProgress call
 * reports. cancel may be called from another thread, and the flag is checked before each span and
 * each read.
 */
package app.cache.writer;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.upstream.DataSpec;
import com.oplus.tbl.exoplayer2.upstream.cache.Cache;
import com.oplus.tbl.exoplayer2.upstream.cache.CacheDataSource;
import com.oplus.tbl.exoplayer2.upstream.cache.CacheSpan;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Caches the range of a DataSpec: the parts not yet cached are read through a CacheDataSource,
 * which writes them into its cache. Progress goes to the listener after each read.
 */
public final class CacheWriter {

    public interface ProgressListener {
        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }

    private final CacheDataSource dataSource;
    private final Cache cache;
    private final DataSpec dataSpec;
    private final boolean allowShortContent;
    private final String cacheKey;
    private final byte[] buffer;
    @Nullable
    private final ProgressListener progressListener;
    private long endPosition;
    private long bytesCached;
    /**
     * Volatile, so a cancel made from another thread is seen by the loop.
     */
    private volatile boolean isCanceled;

    public CacheWriter(CacheDataSource dataSource, DataSpec dataSpec, boolean allowShortContent,
                       @Nullable byte[] temporaryBuffer, @Nullable ProgressListener progressListener) {
        this.dataSource = dataSource;
        this.cache = dataSource.getCache();
        this.dataSpec = dataSpec;
        this.allowShortContent = allowShortContent;
        this.cacheKey = CacheDataSource.buildCacheKey(dataSpec);
        // Without a caller buffer, each writer allocates 131072 bytes.
        this.buffer = temporaryBuffer != null ? temporaryBuffer : new byte[128 * 1024];
        this.progressListener = progressListener;
    }

    public void cancel() {
        isCanceled = true;
    }

    /**
     * Caches the range, or up to the end of the content when it is shorter and allowShortContent
     * is set (otherwise that throws EOFException). A cancel ends it with InterruptedIOException.
     */
    public void cacheChunk() throws IOException {
        throwIfCanceled();
        // The loop starts at OooO0oO, so the end is that plus OooO0oo; -1 marks an end not yet
        // known.
        endPosition = dataSpec.OooO0oo == -1 ? -1 : dataSpec.OooO0oO + dataSpec.OooO0oo;
        // Counting starts from what cache.OooO0OO returns for this key, and each read then adds to
        // it.
        bytesCached = cache.OooO0OO(cacheKey, dataSpec.OooO0oO, dataSpec.OooO0oo);
        onProgress(0);
        long position = dataSpec.OooO0oO;
        while (endPosition == -1 || position < endPosition) {
            throwIfCanceled();
            CacheSpan span = cache.getSpan(cacheKey, position);
            if (span != null) {
                position = span.position + span.length;
                continue;
            }
            long hole = cache.getHoleLength(cacheKey, position);
            // With end 1000, position 200 and a hole of 300, it reads 300; with hole -1 it reads
            // 800; with the end unknown it reads the hole as given.
            long length = endPosition == -1 ? hole : hole == -1 ? endPosition - position : Math.min(hole, endPosition - position);
            long read = readHole(position, length);
            position += read;
            // A short read means the content ended: asked for 300 at 200 and got 120, position is
            // 320, below 1000, so without allowShortContent it throws, otherwise the end becomes
            // 320.
            if (length == -1 || read < length) {
                if (endPosition != -1 && position < endPosition && !allowShortContent) {
                    throw new EOFException();
                }
                endPosition = position;
                onProgress(0);
                break;
            }
        }
    }

    private long readHole(long position, long length) throws IOException {
        long total = 0;
        try {
            long opened = dataSource.open(dataSpec.OooO0o0().OooO(position).OooOO0O(length).OooO0oO());
            // An unknown end is fixed by the value open returns, when that is not -1.
            if (endPosition == -1 && opened != -1) {
                endPosition = position + opened;
                onProgress(0);
            }
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                throwIfCanceled();
                total += read;
                onProgress(read);
            }
        } finally {
            // Closing in finally frees the source even when a cancel or read error escapes.
            dataSource.close();
        }
        return total;
    }

    private void onProgress(long newBytesCached) {
        bytesCached += newBytesCached;
        if (progressListener != null) {
            // The request length is -1 until the end is known, otherwise the end minus the start.
            progressListener.onProgress(endPosition == -1 ? -1 : endPosition - dataSpec.OooO0oO, bytesCached, newBytesCached);
        }
    }

    private void throwIfCanceled() throws InterruptedIOException {
        if (isCanceled) {
            throw new InterruptedIOException();
        }
    }
}
