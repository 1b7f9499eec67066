/*
 * Runs one cache request on the calling thread. It first asks the cache how many bytes of the
 * requested range are already present and stops early if any are. Otherwise it repeatedly asks the
 * CacheWriter to cache the range until that completes, is cancelled, or fails. The writer reports
 * through updateProgress, which fills the counts used in the final report. The optional
 * PriorityTaskManager hears of the start, each loop pass and the end, and cancel() interrupts the
 * thread held in worker.
 */
package app.cache.impl;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.upstream.DataSpec;
import com.oplus.tbl.exoplayer2.upstream.cache.Cache;
import com.oplus.tbl.exoplayer2.upstream.cache.CacheDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.MediaUtil;
import app.common.PriorityTaskManager;

import app.cache.writer.CacheWriter;

import app.cache.task.CacheListener;
import app.cache.task.CacheRequest;
import app.cache.task.CacheTask;

import app.log.Logger;

import app.base.BaseTask;

public class CacheTaskImpl extends BaseTask implements CacheTask {
    public final static String TAG = CacheTaskImpl.class.getSimpleName();

    @NonNull
    public final CacheRequest request;

    @Nullable
    public final CacheListener listener;
    /**
     * Set by cancel(), possibly from another thread; the run loop checks it before each pass.
     */
    public final AtomicBoolean cancelled;
    /**
     * Set when the writer completes, when the range is already cached, or when end of data is
     * reached; run() sends its final progress report only if it is set.
     */
    public final AtomicBoolean finished;
    @Nullable
    public final PriorityTaskManager priorityTaskManager;
    @NonNull
    public final CacheWriter cacheWriter;
    @NonNull
    public final Cache cache;
    /**
     * contentLength and cachedBytes are written only by updateProgress, the callback handed to the
     * writer, and read after the loop for the final report.
     */
    public long contentLength;
    public long cachedBytes;
    /**
     * Holds the thread inside run() so cancel() can interrupt it; the finally block clears it, so
     * it is null outside a run.
     */
    @Nullable
    public volatile Thread worker;

    public CacheTaskImpl(@NonNull CacheRequest request, @Nullable CacheListener listener, @NonNull CacheDataSource.Factory factory, @Nullable PriorityTaskManager priorityTaskManager) {
        this.request = MediaUtil.requireNonNull(request);
        this.listener = listener;
        this.cancelled = new AtomicBoolean();
        this.finished = new AtomicBoolean();
        this.priorityTaskManager = priorityTaskManager;
        this.cache = MediaUtil.requireNonNull(factory.getCache());
        this.cacheWriter = new CacheWriter(factory.OooOO0(), buildDataSpec(MediaUtil.requireNonNull(request)), true, null, this::updateProgress);
    }

    /**
     * Carries the request's URI, key id, position and length, so the writer covers exactly the
     * requested range.
     */
    public static DataSpec buildDataSpec(@NonNull CacheRequest request) {
        return new DataSpec.Builder()
                .OooO0OO(MediaUtil.requireNonNull(request.source.getUri()))
                .OooOO0(request.source.getKeyId())
                .OooO(request.position)
                .OooOO0O(request.length)
                .OooO0oo(4)
                .OooO0oO();
    }

    public final void notifyStart() {
        if (listener != null) {
            listener.onStart(request.source);
        }
    }

    @Override
    public void run() {
        worker = Thread.currentThread();
        if (priorityTaskManager != null) {
            priorityTaskManager.onStart(request.priority);
        }
        Logger.info(TAG, "TASK [" + request.taskId + "] : Cache start.");
        notifyStart();
        long start = SystemClock.elapsedRealtime();
        try {
            // The lookup uses the same key that getUrl() returns. Any positive count ends the run
            // as already cached, reported as (request.length, cached, cached, elapsed). The return
            // skips the final report below, though the finally block still runs.
            long cached = cache.OooO0OO(getUrl(), request.position, request.length);
            if (cached > 0L) {
                Logger.info(TAG, "TASK [" + request.taskId + "] : Cache maybe ignored. Already cached " + cached + " bytes.");
                notifyProgress(request.length, cached, cached, SystemClock.elapsedRealtime() - start);
                finished.set(true);
                return;
            }

            // A RetryException from cacheChunk starts another pass; the loop also ends on
            // completion or cancellation, and an IOException leaves through the outer catches.
            while (!finished.get() && !cancelled.get()) {
                if (priorityTaskManager != null) {
                    priorityTaskManager.onLoop(request.priority);
                }
                try {
                    cacheWriter.cacheChunk();
                    finished.set(true);
                } catch (Exception e) {
                    if (e instanceof PriorityTaskManager.RetryException) {
                        continue;
                    } else if (e instanceof IOException) {
                        throw (IOException) e;
                    } else {
                        MediaUtil.rethrow(e);
                    }
                }
            }
        } catch (InterruptedIOException | InterruptedException e) {
            Logger.info(TAG, "TASK [" + request.taskId + "] : Cache cancel.");
            notifyCancel();
        } catch (IOException e) {
            // An EOFException, directly or as the immediate cause, counts as success, so the final
            // report below still runs.
            if (isEndOfData(e)) {
                Logger.info(TAG, "Reached to the end of the data.");
                finished.set(true);
            } else {
                Logger.info(TAG, "TASK [" + request.taskId + "] : Cache error." + e.getMessage());
                notifyError(e.getMessage());
            }
        } finally {
            // Cleared on every exit, including the early return, so a later cancel() does not
            // interrupt a thread that has left this task.
            worker = null;
            if (priorityTaskManager != null) {
                priorityTaskManager.onEnd(request.priority);
            }
        }
        if (finished.get()) {
            long end = SystemClock.elapsedRealtime();
            Logger.info(TAG, "TASK [" + request.taskId + "] : Cache finished. Already cached " + cachedBytes + " bytes, content length is " + contentLength + ", total cost " + (end - start) + " ms.");
            // Unlike the already-cached report, bytesCached is 0 here and newlyCached carries the
            // writer's last cachedBytes.
            notifyProgress(contentLength, 0L, cachedBytes, end - start);
        }
    }

    public final void notifyProgress(long contentLength, long bytesCached, long newlyCached, long costMillis) {
        if (listener != null) {
            listener.onProgress(request.source, contentLength, bytesCached, newlyCached, costMillis);
        }
    }

    public final void updateProgress(long contentLength, long cachedBytes, long newlyCached) {
        this.contentLength = contentLength;
        this.cachedBytes = cachedBytes;
    }

    public final void notifyError(String msg) {
        if (listener != null) {
            // The error code is always 0; only the message tells errors apart.
            listener.onError(request.source, 0, msg);
        }
    }

    public final boolean isEndOfData(Exception e) {
        // Looks only one cause deep, so an EOFException wrapped twice is reported as an error.
        return ((e instanceof EOFException) || (e.getCause() != null && (e.getCause() instanceof EOFException)));
    }

    public final void notifyCancel() {
        if (listener != null) {
            listener.onCancel(request.source);
        }
    }

    @Override
    @NonNull
    public String getUrl() {
        String keyId = request.source.getKeyId();
        // Falls back to the item's string form when it has no key id; this string is the key for
        // the cached-bytes lookup in run().
        return keyId != null ? keyId : request.source.toString();
    }

    @Override
    public boolean isFinished() {
        return finished.get();
    }

    @Override
    public void cancel() {
        // Wakes the worker when it waits for its turn in priorityTaskManager.
        Thread running = worker;
        // worker is copied to a local first because run() may clear the field at any moment;
        // checking the copy avoids calling interrupt() on null.
        if (running != null) {
            running.interrupt();
        }
        cancelled.set(true);
        cacheWriter.cancel();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CacheTaskImpl task = (CacheTaskImpl) o;
        // Tasks are equal when their requests name the same media item, whatever their task id,
        // position or length; hashCode follows the same rule.
        return request.source.equals(task.request.source);
    }

    @Override
    public int hashCode() {
        return request.source.hashCode();
    }

    @Override
    @NonNull
    public String toString() {
        return "CacheTaskImpl {" + request.taskId + "} @" + Integer.toHexString(hashCode());
    }
}
