/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream.cache;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;
import com.oplus.tbl.exoplayer2.upstream.FileDataSource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import metadata.ContentMetadataMutations;
import transfer.TransferListener;

/**
 * Reads a request from the cached spans of its key and the holes between them from upstream,
 * writing what upstream gives into the cache. The content length goes into the key's metadata.
 */
public final class CacheDataSource implements DataSource {

    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    private static final String KEY_CONTENT_LENGTH = "exo_len";

    /** Cache events; none is sent here, as nothing in the app listens to them. */
    public interface EventListener {
    }

    private final Cache cache;
    @Nullable
    private final DataSource upstream;
    private final DataSource cacheReadSource;
    @Nullable
    private final CacheDataSink sink;
    private final int flags;

    @Nullable
    private DataSpec dataSpec;
    private String key;
    private long readPosition;
    private long bytesRemaining;
    @Nullable
    private DataSource current;
    private boolean currentIsCache;
    private boolean currentUnbounded;
    private boolean sinkOpen;
    private boolean ignoreCache;

    public CacheDataSource(Cache cache, @Nullable DataSource upstream, DataSource cacheReadSource,
                           @Nullable CacheDataSink sink, int flags) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheReadSource = cacheReadSource;
        this.sink = sink;
        this.flags = flags;
    }

    public static String buildCacheKey(DataSpec dataSpec) {
        return dataSpec.OooO != null ? dataSpec.OooO : dataSpec.OooO00o.toString();
    }

    public Cache getCache() {
        return cache;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        cacheReadSource.addTransferListener(transferListener);
        if (upstream != null) {
            upstream.addTransferListener(transferListener);
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        key = buildCacheKey(dataSpec);
        readPosition = dataSpec.OooO0oO;
        bytesRemaining = dataSpec.OooO0oo;
        String contentLength = cache.a(key).a(KEY_CONTENT_LENGTH, null);
        if (bytesRemaining == -1 && contentLength != null) {
            // A start past the known content length gives 0 bytes here, while ExoPlayer's
            // CacheDataSource throws a DataSourceException for a read position out of range.
            bytesRemaining = Math.max(0, Long.parseLong(contentLength) - readPosition);
        }
        if (bytesRemaining != 0) {
            openNextSource();
        }
        return bytesRemaining;
    }

    private void openNextSource() throws IOException {
        // Spans are looked up without the lock that ExoPlayer's class takes through
        // startReadWrite, so no hole is held while upstream fills it and no blocking flag is read.
        CacheSpan span = ignoreCache ? null : cache.getSpan(key, readPosition);
        DataSpec spec;
        if (span != null) {
            long offset = readPosition - span.position;
            long length = span.length - offset;
            if (bytesRemaining != -1) {
                length = Math.min(length, bytesRemaining);
            }
            spec = new DataSpec.Builder().OooO0OO(Uri.fromFile(span.file)).OooO(offset).OooOO0O(length).OooO0oO();
            current = cacheReadSource;
            currentIsCache = true;
            cache.touch(span);
        } else {
            if (upstream == null) {
                throw new IOException("Not in the cache and no upstream: " + key + " at " + readPosition);
            }
            long hole = ignoreCache ? -1 : cache.getHoleLength(key, readPosition);
            long length = hole == -1 ? bytesRemaining : bytesRemaining == -1 ? hole : Math.min(hole, bytesRemaining);
            spec = dataSpec.OooO0o0().OooO(readPosition).OooOO0O(length).OooOO0(key).OooO0oO();
            current = upstream;
            currentIsCache = false;
            currentUnbounded = length == -1;
        }
        long opened = current.open(spec);
        if (!currentIsCache) {
            if (currentUnbounded && opened != -1) {
                bytesRemaining = opened;
                setContentLength(readPosition + opened);
            }
            if (sink != null && !ignoreCache) {
                sink.open(spec, key);
                sinkOpen = true;
            }
        }
    }

    private void setContentLength(long length) throws IOException {
        cache.OooO00o(key, new ContentMetadataMutations().OooO0o0(KEY_CONTENT_LENGTH, Long.toString(length)));
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (bytesRemaining == 0 || current == null) {
            return -1;
        }
        try {
            int read = current.read(buffer, offset, length);
            if (read != -1) {
                if (sinkOpen) {
                    sink.write(buffer, offset, read);
                }
                readPosition += read;
                if (bytesRemaining != -1) {
                    bytesRemaining -= read;
                }
                return read;
            }
            boolean endOfContent = !currentIsCache && currentUnbounded;
            closeCurrent();
            if (endOfContent) {
                bytesRemaining = 0;
                setContentLength(readPosition);
                return -1;
            }
            if (bytesRemaining == 0) {
                return -1;
            }
            openNextSource();
            return read(buffer, offset, length);
        } catch (IOException e) {
            // On a cache read error this stub turns the cache off and retries at once from
            // upstream, while ExoPlayer's class rethrows the error and ignores the cache only on
            // later opens.
            if (currentIsCache && (flags & FLAG_IGNORE_CACHE_ON_ERROR) != 0) {
                ignoreCache = true;
                closeCurrent();
                openNextSource();
                return read(buffer, offset, length);
            }
            throw e;
        }
    }

    private void closeCurrent() throws IOException {
        DataSource source = current;
        current = null;
        try {
            if (source != null) {
                source.close();
            }
        } finally {
            if (sinkOpen) {
                sinkOpen = false;
                sink.close();
            }
        }
    }

    @Nullable
    @Override
    public Uri getUri() {
        // This is the requested URI, while ExoPlayer's class gives the redirected URI kept in the
        // key's metadata, which this stub never records.
        return dataSpec == null ? null : dataSpec.OooO00o;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return current != null && !currentIsCache ? current.getResponseHeaders() : Collections.emptyMap();
    }

    @Override
    public void close() throws IOException {
        try {
            closeCurrent();
        } finally {
            dataSpec = null;
            ignoreCache = false;
        }
    }

    public static final class Factory implements DataSource.Factory {
        private Cache cache;
        @Nullable
        private DataSource.Factory upstreamFactory;
        private DataSource.Factory cacheReadFactory = new FileDataSource.Factory();
        @Nullable
        private CacheDataSink.Factory sinkFactory;
        private int flags;

        public Factory setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Cache getCache() {
            return cache;
        }

        public Factory setUpstreamDataSourceFactory(@Nullable DataSource.Factory upstreamFactory) {
            this.upstreamFactory = upstreamFactory;
            return this;
        }

        public Factory setCacheReadDataSourceFactory(DataSource.Factory cacheReadFactory) {
            this.cacheReadFactory = cacheReadFactory;
            return this;
        }

        public Factory setCacheWriteDataSinkFactory(@Nullable CacheDataSink.Factory sinkFactory) {
            this.sinkFactory = sinkFactory;
            return this;
        }

        public Factory setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        /**
         * The argument is ignored here, while ExoPlayer's Factory passes the listener to each
         * source it builds.
         */
        public Factory setEventListener(@Nullable EventListener eventListener) {
            return this;
        }

        @Override
        public CacheDataSource OooO00o() {
            DataSource upstream = upstreamFactory == null ? null : upstreamFactory.OooO00o();
            // A null sink factory still gets a default CacheDataSink here, while in ExoPlayer
            // setting the sink factory to null makes the cache read-only.
            CacheDataSink sink = upstream == null ? null
                    : sinkFactory != null ? sinkFactory.createDataSink()
                    : new CacheDataSink(cache, CacheDataSink.DEFAULT_FRAGMENT_SIZE);
            return new CacheDataSource(cache, upstream, cacheReadFactory.OooO00o(), sink, flags);
        }

        /** A source for downloading into the cache. */
        public CacheDataSource OooOO0() {
            return OooO00o();
        }
    }
}
