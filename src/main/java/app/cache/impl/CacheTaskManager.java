/*
 * Runs background jobs that copy media into the shared player cache ahead of playback. onProgress
 * schedules a new CacheTaskImpl on a small thread pool unless a listed task already has the same
 * cache key. onStart cancels an unfinished task for an item, and release cancels every listed
 * task. Tasks sit in a copy-on-write list, and getCacheKey values are matched against each task's
 * getUrl. The inner cacheListener forwards task events to the one outside listener, and each task
 * reads through a CacheDataSource whose upstream carries that item's headers.
 */
package app.cache.impl;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;
import com.oplus.tbl.exoplayer2.upstream.DefaultDataSourceFactory;
import com.oplus.tbl.exoplayer2.upstream.HttpDataSource;
import com.oplus.tbl.exoplayer2.upstream.cache.Cache;
import com.oplus.tbl.exoplayer2.upstream.cache.CacheDataSource;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import transfer.TransferListener;

import app.media.source.MediaSourceBuilder;

import app.media.MediaItem;

import app.log.Logger;

import app.config.Globals;

import app.cache.task.CacheJob;
import app.cache.task.CacheListener;
import app.cache.task.CacheRequest;
import app.cache.task.CacheTask;

import app.common.PriorityTaskManager;
import app.util.MediaUtil;

import concurrent.RejectedTaskHandler;
import concurrent.NamedThreadFactory;

public class CacheTaskManager implements TransferListener, CacheJob {
    public static final String TAG = "CacheTaskManager";

    public final Context context;
    public final PriorityTaskManager priorityTaskManager;
    /**
     * Changed from the caller's thread and from pool threads via cacheListener. The copy-on-write
     * list lets the loops in findTask, removeTask and release walk a snapshot while entries are
     * being removed.
     */
    @NonNull
    public final CopyOnWriteArrayList<CacheTask> tasks;
    @NonNull
    public final Cache cache;
    @NonNull
    public final ThreadPoolExecutor executor;
    public CacheListener listener;
    /**
     * Handed to every task that createTask makes. onCancel, onProgress and onError drop the item's
     * entry after forwarding, so a later onProgress call for that key can schedule it again;
     * onStart only forwards.
     */
    @NonNull
    public final CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCancel(MediaItem mediaItem) {
            if (listener != null) {
                listener.onCancel(mediaItem);
            }
            removeTask(mediaItem);
        }

        @Override
        public void onStart(MediaItem mediaItem) {
            if (listener != null) {
                listener.onStart(mediaItem);
            }
        }

        @Override
        public void onProgress(MediaItem mediaItem, long contentLength, long bytesCached, long newlyCached, long costMillis) {
            if (listener != null) {
                listener.onProgress(mediaItem, contentLength, bytesCached, newlyCached, costMillis);
            }
            removeTask(mediaItem);
        }

        @Override
        public void onError(MediaItem mediaItem, int error, String message) {
            if (listener != null) {
                listener.onError(mediaItem, error, message);
            }
            removeTask(mediaItem);
        }
    };

    public CacheTaskManager(Context context) {
        this.context = context;
        // With ThreadPoolExecutor rules, tasks one and two start the core threads and tasks three
        // to eight wait in the queue of six. The ninth outstanding task adds the third thread, and
        // a tenth goes to RejectedTaskHandler. Threads above the core count end after 900 idle
        // seconds.
        this.executor = new ThreadPoolExecutor(2, 3, 900L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(6), new NamedThreadFactory("preload"), new RejectedTaskHandler());
        this.tasks = new CopyOnWriteArrayList<>();
        this.cache = MediaUtil.checkNotNull(Globals.getOrCreateCache());
        this.priorityTaskManager = Globals.getPriorityTaskManager();
    }

    /**
     * With FLAG_IGNORE_CACHE_ON_ERROR, a cache-related error makes the source bypass the cache and
     * read from upstream instead of failing playback of the data.
     */
    public static CacheDataSource.Factory buildCacheDataSourceFactory(DataSource.Factory defaultDataSourceFactory, Cache cache) {
        return new CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(defaultDataSourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    public DataSource.Factory createUpstreamDataSourceFactory(@NonNull MediaItem item) {
        HttpDataSource.Factory httpDataSourceFactory;
        // Globals.isOkhttpEnabled() picks which MediaSourceBuilder factory is used. The item's headers
        // are applied to either.
        if (Globals.isOkhttpEnabled()) {
            httpDataSourceFactory = MediaSourceBuilder.createOkHttpDataSourceFactory(Globals.getUserAgent(), Globals.getHttpClientFactory(), Globals.getCacheControl());
        } else {
            httpDataSourceFactory = MediaSourceBuilder.createHttpDataSourceFactory(Globals.getUserAgent());
        }
        if (!item.hasNoHeaders()) {
            httpDataSourceFactory.setDefaultRequestProperties(MediaUtil.checkNotNull(item.getHeaders()));
        }
        // DefaultDataSourceFactory sends network URIs to the HTTP factory and serves other
        // schemes, such as files and content URIs, with its own sources.
        return new DefaultDataSourceFactory(context, httpDataSourceFactory);
    }

    public final boolean addTask(CacheTask cacheTask) {
        return tasks.add(cacheTask);
    }

    public final boolean removeTask(CacheTask cacheTask) {
        return tasks.remove(cacheTask);
    }

    /**
     * The request id is the priority as text, so priority 3 gives "3". A negative position is
     * clamped, so -1 becomes 0, while length passes unchanged. Each task gets its own data source
     * chain, and all of them write to the shared cache.
     */
    public final CacheTaskImpl createTask(MediaItem item, long position, long length, int priority) {
        long pos = Math.max(position, 0);
        CacheRequest request = new CacheRequest.Builder(Integer.toString(priority), item)
                .setPosition(pos)
                .setLength(length)
                .setPriority(priority)
                .build();
        CacheDataSource.Factory dataSourceFactory = buildCacheDataSourceFactory(createUpstreamDataSourceFactory(item), cache);
        return new CacheTaskImpl(request, cacheListener, dataSourceFactory, priorityTaskManager);
    }

    @Override
    public void addListener(CacheListener callback) {
        this.listener = callback;
    }

    /**
     * Cancels and forgets an unfinished task for the item. A finished task that is still listed
     * stays in tasks and keeps blocking onProgress for that key.
     */
    @Override
    public void onStart(MediaItem mediaItem) {
        // getCacheKey would throw on a null item, so null and empty items are turned away before
        // the lookup.
        if (mediaItem == null || TextUtils.isEmpty(mediaItem.toString())) {
            Logger.d(TAG, "stopCache ignore due to empty url");
            return;
        }
        CacheTask task = findTask(mediaItem);
        if (task != null && !task.isFinished()) {
            task.cancel();
            removeTask(task);
        }
    }

    @Override
    public void onProgress(MediaItem mediaItem, long position, long length, int priority) {
        if (mediaItem == null || TextUtils.isEmpty(mediaItem.toString())) {
            Logger.d(TAG, "startCache ignore due to empty url.");
            return;
        }
        if (!MediaSourceBuilder.isProgressiveContent(mediaItem)) {
            Logger.d(TAG, "startCache ignore due to local file.");
            return;
        }
        CacheTask task = findTask(mediaItem);
        if (task != null) {
            Logger.d(TAG, "startCache ignore due to task already exists. " + task.toString());
            return;
        }
        CacheTaskImpl newTask = createTask(mediaItem, position, length, priority);
        // The task is listed before execute, so a cacheListener callback that arrives quickly from
        // a pool thread finds the entry to remove. In the other order, the entry could be added
        // after its removal and block the key.
        addTask(newTask);
        executor.execute(newTask);
        Logger.d(TAG, "startCache schedule task: " + newTask.toString());
    }

    /**
     * keyId wins when set; otherwise toString() is the key. Either one must equal
     * CacheTask.getUrl() for findTask and removeTask to match.
     */
    public String getCacheKey(MediaItem mediaItem) {
        String keyId = mediaItem.getKeyId();
        return keyId == null ? mediaItem.toString() : keyId;
    }

    public final CacheTask findTask(MediaItem item) {
        String path = getCacheKey(item);
        for (CacheTask cacheTask : tasks) {
            if (path.equals(cacheTask.getUrl())) {
                return cacheTask;
            }
        }
        return null;
    }

    public final void removeTask(MediaItem mediaItem) {
        String path = getCacheKey(mediaItem);
        for (CacheTask cacheTask : tasks) {
            if (path.equals(cacheTask.getUrl())) {
                removeTask(cacheTask);
                return;
            }
        }
    }

    /**
     * Cancels each task, unlists it and takes it off the executor queue. ThreadPoolExecutor.remove
     * affects only tasks still waiting, so a running task is only cancelled. The pool itself is
     * not shut down.
     */
    @Override
    public void release() {
        Logger.d(TAG, "stopAllCache schedule tasks size: " + tasks.size());
        for (CacheTask cacheTask : tasks) {
            cacheTask.cancel();
            removeTask(cacheTask);
            executor.remove((Runnable) cacheTask);
        }
    }

    /**
     * The TransferListener callbacks are empty, so transfer events have no effect on task
     * bookkeeping.
     */
    @Override
    public void onTransferInitializing(@NonNull DataSource source, @NonNull DataSpec dataSpec, boolean isNetwork, int type) {

    }

    @Override
    public void onTransferStart(@NonNull DataSource source, @NonNull DataSpec dataSpec, boolean isNetwork) {

    }

    @Override
    public void onTransferEnd(@NonNull DataSource source, @NonNull DataSpec dataSpec, boolean isNetwork) {

    }

    @Override
    public void onTransferFinalized(@NonNull DataSource source, @NonNull DataSpec dataSpec, boolean isNetwork) {

    }

}
