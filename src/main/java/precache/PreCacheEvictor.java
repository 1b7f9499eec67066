/*
 * Tracks every span the cache reports in an insertion-ordered set and moves a touched span to the
 * end, so the first element is always the least recently used. currentSize is the sum of their
 * lengths. Before a file of known length is written, and after each new span, the oldest spans are
 * removed until the total fits.
 */
package precache;

import com.oplus.tbl.exoplayer2.upstream.cache.Cache;
import com.oplus.tbl.exoplayer2.upstream.cache.CacheEvictor;
import com.oplus.tbl.exoplayer2.upstream.cache.CacheSpan;

import java.util.LinkedHashSet;

/**
 * Keeps the pre-cache under maxBytes by removing the least recently used spans first.
 */
public final class PreCacheEvictor implements CacheEvictor {

    private final long maxBytes;
    private final LinkedHashSet<CacheSpan> spans = new LinkedHashSet<>();
    private long currentSize;

    public PreCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void onStartFile(Cache cache, String key, long position, long length) {
        // Example: with maxBytes 100 and 80 held, a file of length 30 gives 110 > 100, so the
        // oldest spans go until at most 70 are held.
        if (length != -1) {
            evict(cache, length);
        }
    }

    @Override
    public void onSpanAdded(Cache cache, CacheSpan span) {
        spans.add(span);
        currentSize += span.length;
        evict(cache, 0);
    }

    @Override
    public void onSpanRemoved(Cache cache, CacheSpan span) {
        if (spans.remove(span)) {
            currentSize -= span.length;
        }
    }

    @Override
    public void onSpanTouched(Cache cache, CacheSpan span) {
        if (spans.remove(span)) {
            spans.add(span);
        }
    }

    private void evict(Cache cache, long requiredSpace) {
        while (currentSize + requiredSpace > maxBytes && !spans.isEmpty()) {
            // Only onSpanRemoved shrinks spans and currentSize, so this loop ends only if
            // removeSpan leads back to that callback.
            cache.removeSpan(spans.iterator().next());
        }
    }
}
