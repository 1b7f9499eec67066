/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream.cache;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import metadata.HostEnvironment;

/**
 * A cache of files in one folder: each span is a file "id.position.exo", and "index" maps ids to
 * keys, so the spans outlive the instance. Metadata is kept in memory. One instance per folder.
 */
public final class SimpleCache implements Cache {

    private static final HashSet<File> lockedFolders = new HashSet<>();

    private final File folder;
    private final CacheEvictor evictor;
    private final HashMap<String, Integer> ids = new HashMap<>();
    private final HashMap<String, TreeMap<Long, CacheSpan>> spans = new HashMap<>();
    private final HashMap<String, Map<String, String>> metadata = new HashMap<>();
    private long space;

    public SimpleCache(File folder, CacheEvictor evictor) {
        synchronized (SimpleCache.class) {
            if (!lockedFolders.add(folder.getAbsoluteFile())) {
                throw new IllegalStateException("Another SimpleCache instance uses the folder: " + folder);
            }
        }
        this.folder = folder;
        this.evictor = evictor;
        folder.mkdirs();
        load();
    }

    public static synchronized boolean isCacheFolderLocked(File folder) {
        return lockedFolders.contains(folder.getAbsoluteFile());
    }

    public synchronized void release() {
        synchronized (SimpleCache.class) {
            lockedFolders.remove(folder.getAbsoluteFile());
        }
    }

    private void load() {
        HashMap<Integer, String> keys = new HashMap<>();
        try {
            File index = new File(folder, "index");
            if (index.exists()) {
                for (String line : Files.readAllLines(index.toPath(), StandardCharsets.UTF_8)) {
                    int tab = line.indexOf('\t');
                    if (tab > 0) {
                        keys.put(Integer.parseInt(line.substring(0, tab)), line.substring(tab + 1));
                        ids.put(line.substring(tab + 1), Integer.parseInt(line.substring(0, tab)));
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            keys.clear();
            ids.clear();
        }
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String[] parts = file.getName().split("\\.");
            if (parts.length == 3 && parts[2].equals("exo") && keys.containsKey(Integer.valueOf(parts[0]))) {
                addSpan(new CacheSpan(keys.get(Integer.valueOf(parts[0])), Long.parseLong(parts[1]),
                        file.length(), file, file.lastModified()));
            } else if (!file.getName().equals("index")) {
                file.delete();
            }
        }
    }

    private void addSpan(CacheSpan span) {
        TreeMap<Long, CacheSpan> keySpans = spans.get(span.key);
        if (keySpans == null) {
            keySpans = new TreeMap<>();
            spans.put(span.key, keySpans);
        }
        keySpans.put(span.position, span);
        space += span.length;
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
            try (FileWriter index = new FileWriter(new File(folder, "index"), true)) {
                index.write(id + "\t" + key + "\n");
            }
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
            space -= span.length;
            evictor.onSpanRemoved(this, span);
        }
    }

    @Override
    public synchronized void touch(CacheSpan span) {
        span.lastTouchTimestamp = System.currentTimeMillis();
        evictor.onSpanTouched(this, span);
    }

    @Override
    public synchronized long getCacheSpace() {
        return space;
    }

    @Override
    public synchronized ContentMetadata a(String key) {
        Map<String, String> values = metadata.get(key);
        return new ContentMetadata(values == null ? new HashMap<>() : values);
    }

    @Override
    public synchronized void OooO00o(String key, HostEnvironment mutations) {
        Map<String, String> values = metadata.get(key);
        if (values == null) {
            values = new HashMap<>();
            metadata.put(key, values);
        }
        mutations.applyTo(values);
    }
}
