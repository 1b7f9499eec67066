/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream.cache;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the bytes of one request into the cache, in files of at most fragmentSize bytes. */
public final class CacheDataSink {

    public static final long DEFAULT_FRAGMENT_SIZE = 5 * 1024 * 1024;

    private final Cache cache;
    private final long fragmentSize;
    private String key;
    private long nextPosition;
    private long bytesLeft;
    @Nullable
    private File file;
    @Nullable
    private FileOutputStream out;
    private long fileBytes;

    public CacheDataSink(Cache cache, long fragmentSize) {
        this.cache = cache;
        this.fragmentSize = fragmentSize <= 0 ? Long.MAX_VALUE : fragmentSize;
    }

    public void open(DataSpec dataSpec, String key) {
        this.key = key;
        this.nextPosition = dataSpec.OooO0oO;
        this.bytesLeft = dataSpec.OooO0oo;
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            if (out != null && fileBytes == fragmentSize) {
                closeFile();
            }
            if (out == null) {
                file = cache.startFile(key, nextPosition, bytesLeft == -1 ? fragmentSize : Math.min(bytesLeft, fragmentSize));
                out = new FileOutputStream(file);
                fileBytes = 0;
            }
            int chunk = (int) Math.min(length, fragmentSize - fileBytes);
            out.write(buffer, offset, chunk);
            fileBytes += chunk;
            nextPosition += chunk;
            if (bytesLeft != -1) {
                bytesLeft -= chunk;
            }
            offset += chunk;
            length -= chunk;
        }
    }

    public void close() throws IOException {
        closeFile();
    }

    private void closeFile() throws IOException {
        if (out == null) {
            return;
        }
        try {
            out.close();
            // If closing the stream throws, the file is neither committed nor deleted; ExoPlayer's
            // CacheDataSink deletes a file it could not finish.
            cache.commitFile(file, fileBytes);
        } finally {
            out = null;
            file = null;
        }
    }

    public static final class Factory {
        private Cache cache;
        private long fragmentSize = DEFAULT_FRAGMENT_SIZE;

        public Factory setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Factory setFragmentSize(long fragmentSize) {
            this.fragmentSize = fragmentSize;
            return this;
        }

        public CacheDataSink createDataSink() {
            // A null cache is not caught here and fails only on the first write, unlike
            // ExoPlayer's factory, which checks the cache when it creates the sink.
            return new CacheDataSink(cache, fragmentSize);
        }
    }
}
