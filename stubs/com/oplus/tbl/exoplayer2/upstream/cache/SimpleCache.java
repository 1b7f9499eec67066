/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream.cache;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import metadata.ContentMetadataMutations;

/**
 * A cache of files in one folder: each span is a file "id.position.exo", the id standing for its
 * key. The index of spans and the metadata are kept in memory. One instance per folder.
 */
public final class SimpleCache implements Cache {

    private static final HashSet<File> lockedFolders = new HashSet<>();

    private final File folder;
    private final CacheEvictor evictor;
    private final HashMap<String, Integer> ids = new HashMap<>();
    private final HashMap<String, TreeMap<Long, CacheSpan>> spans = new HashMap<>();
    /**
     * Metadata is held only in this map and is lost with the instance, while ExoPlayer's
     * SimpleCache keeps it in an index on disk.
     */
    private final HashMap<String, Map<String, String>> metadata = new HashMap<>();

    public SimpleCache(File folder, CacheEvictor evictor) {
        synchronized (SimpleCache.class) {
            if (!lockedFolders.add(folder.getAbsoluteFile())) {
                throw new IllegalStateException("Another SimpleCache instance uses the folder: " + folder);
            }
        }
        this.folder = folder;
        this.evictor = evictor;
        folder.mkdirs();
        // The index is kept in memory only, so the files of an earlier instance are dropped.
        File[] leftovers = folder.listFiles();
        // ExoPlayer's SimpleCache reads its index back and keeps these spans instead of deleting
        // them.
        for (File file : leftovers == null ? new File[0] : leftovers) {
            file.delete();
        }
    }

    public static synchronized boolean isCacheFolderLocked(File folder) {
        return lockedFolders.contains(folder.getAbsoluteFile());
    }

    private void addSpan(CacheSpan span) {
        TreeMap<Long, CacheSpan> keySpans = spans.get(span.key);
        if (keySpans == null) {
            keySpans = new TreeMap<>();
            spans.put(span.key, keySpans);
        }
        keySpans.put(span.position, span);
        evictor.onSpanAdded(this, span);
    }

    @Override
    public synchronized long OooO0OO(String key, long position, long length) {
        long end = length == -1 ? Long.MAX_VALUE : position + length;
        long cached = 0;
        TreeMap<Long, CacheSpan> keySpans = spans.get(key);
        if (keySpans != null) {
            for (CacheSpan span : keySpans.values()) {
                long from = Math.max(position, span.position);
                long to = Math.min(end, span.position + span.length);
                cached += Math.max(0, to - from);
            }
        }
        return cached;
    }

    @Nullable
    @Override
    public synchronized CacheSpan getSpan(String key, long position) {
        TreeMap<Long, CacheSpan> keySpans = spans.get(key);
        Map.Entry<Long, CacheSpan> floor = keySpans == null ? null : keySpans.floorEntry(position);
        if (floor != null && floor.getValue().position + floor.getValue().length > position) {
            return floor.getValue();
        }
        return null;
    }

    @Override
    public synchronized long getHoleLength(String key, long position) {
        TreeMap<Long, CacheSpan> keySpans = spans.get(key);
        Long next = keySpans == null ? null : keySpans.higherKey(position);
        return next == null ? -1 : next - position;
    }

    @Override
    public synchronized File startFile(String key, long position, long length) throws IOException {
        evictor.onStartFile(this, key, position, length);
        folder.mkdirs();
        Integer id = ids.get(key);
        if (id == null) {
            id = ids.size();
            ids.put(key, id);
        }
        return new File(folder, id + "." + position + "." + System.nanoTime() + ".tmp");
    }

    @Override
    public synchronized void commitFile(File file, long length) throws IOException {
        String[] parts = file.getName().split("\\.");
        if (length == 0) {
            file.delete();
            return;
        }
        String key = null;
        for (Map.Entry<String, Integer> entry : ids.entrySet()) {
            if (entry.getValue() == Integer.parseInt(parts[0])) {
                key = entry.getKey();
            }
        }
        long position = Long.parseLong(parts[1]);
        CacheSpan old = getSpan(key, position);
        if (old != null && old.position == position) {
            removeSpan(old);
        }
        File target = new File(folder, parts[0] + "." + parts[1] + ".exo");
        if (!file.renameTo(target)) {
            throw new IOException("Failed to commit " + file);
        }
        addSpan(new CacheSpan(key, position, length, target, System.currentTimeMillis()));
    }

    @Override
    public synchronized void removeSpan(CacheSpan span) {
        TreeMap<Long, CacheSpan> keySpans = spans.get(span.key);
        if (keySpans != null && keySpans.remove(span.position, span)) {
            span.file.delete();
            evictor.onSpanRemoved(this, span);
        }
    }

    @Override
    public synchronized void touch(CacheSpan span) {
        span.lastTouchTimestamp = System.currentTimeMillis();
        evictor.onSpanTouched(this, span);
    }

    @Override
    public synchronized ContentMetadata a(String key) {
        Map<String, String> values = metadata.get(key);
        return new ContentMetadata(values == null ? new HashMap<>() : values);
    }

    @Override
    public synchronized void OooO00o(String key, ContentMetadataMutations mutations) {
        Map<String, String> values = metadata.get(key);
        if (values == null) {
            values = new HashMap<>();
            metadata.put(key, values);
        }
        mutations.applyTo(values);
    }
}
