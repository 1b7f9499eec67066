/*
 * Lets callers queue plain and secure input buffers to a MediaCodec by posting messages to a
 * Handler on a dedicated HandlerThread, where the codec calls actually run. start must come first,
 * because it creates that Handler. Each queue call takes a QueuedBuffer from a static pool, and
 * the handler thread runs the codec call and then returns the buffer to the pool. Exceptions from
 * the codec are stored in pendingError and rethrown on the caller's next queue call or flush.
 * flush drops pending messages and waits on a WaitCondition until the handler thread is idle;
 * shutdown flushes and then quits the thread.
 */
package media.codec;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import crypto.SampleCryptoInfo;

import util.MediaSourceUtil;
import util.WaitCondition;
import app.util.MediaUtil;

/**
 * Wraps a {@link MediaCodec} to accept buffer queueing requests via {@link #queueInputBufferAsync}
 * and {@link #queueSecureInputBufferAsync} and submit them to the underlying {@link MediaCodec}
 * asynchronously.
 *
 * <p>This wrapper allows a subset of {@link MediaCodec} functionality to be dispatched on an
 * internal thread.
 */
@RequiresApi(23)
public class AsyncMediaCodec {
    private static final int MSG_QUEUE_INPUT_BUFFER = 0;
    private static final int MSG_QUEUE_SECURE_INPUT_BUFFER = 1;
    /**
     * Marker message: when the handler thread reaches it, it opens the condition variable, telling
     * a waiter that every earlier message has run.
     */
    private static final int MSG_OPEN_CV = 2;

    /**
     * Shared by all instances and locked on itself, because callers take entries on their own
     * thread while the handler thread returns them.
     */
    @GuardedBy("MESSAGE_PARAMS_INSTANCE_POOL")
    public static final ArrayDeque<QueuedBuffer> MESSAGE_PARAMS_INSTANCE_POOL = new ArrayDeque<>();
    /**
     * Static, so when useLock is set, secure queueing is serialized across every instance in the
     * process, not only per codec.
     */
    public static final Object codecLock = new Object();

    public final boolean useLock;
    public final MediaCodec codec;
    public final WaitCondition conditionVariable;
    public final HandlerThread handlerThread;
    /**
     * Holds at most one error from the handler thread; a later error overwrites an earlier one
     * that has not yet been thrown.
     */
    public final AtomicReference<RuntimeException> pendingError;

    public boolean handlerStarted;
    public Handler handler;

    public AsyncMediaCodec(
            MediaCodec codec,
            HandlerThread handlerThread,
            boolean forceSyncMode) {
        this(codec, handlerThread, forceSyncMode, new WaitCondition());
    }

    @VisibleForTesting
    public AsyncMediaCodec(
            MediaCodec codec,
            HandlerThread handlerThread,
            boolean forceSyncMode,
            WaitCondition conditionVariable) {
        this.codec = codec;
        this.handlerThread = handlerThread;
        this.conditionVariable = conditionVariable;
        this.pendingError = new AtomicReference<>();
        // Lock mode is on when it is requested or when the manufacturer matches
        // isProblematicDevice, and it affects only secure queueing.
        this.useLock = forceSyncMode || isProblematicDevice();
    }

    // 供 Handler 回调使用的静态入口
    public static void dispatchMessage(AsyncMediaCodec asyncCodec, Message msg) {
        asyncCodec.doHandleMessage(msg);
    }

    public void start() {
        // Keeps the HandlerThread from being started twice; calling start again while started does
        // nothing.
        if (!handlerStarted) {
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    AsyncMediaCodec.dispatchMessage(AsyncMediaCodec.this, msg);
                }
            };
            handlerStarted = true;
        }
    }


    public void queueInputBufferAsync(
            int index, int offset, int size, long presentationTimeUs, int flags) {
        // An error from an earlier codec call surfaces here, on the caller's thread, before
        // anything new is queued.
        maybeThrowPendingError();
        QueuedBuffer messageParams = obtainQueuedBuffer();
        messageParams.populate(index, offset, size, presentationTimeUs, flags);
        MediaUtil.castNonNull(handler)
                .obtainMessage(MSG_QUEUE_INPUT_BUFFER, messageParams)
                .sendToTarget();
    }

    public void queueSecureInputBufferAsync(
            int index, int offset, SampleCryptoInfo info, long presentationTimeUs, int flags) {
        maybeThrowPendingError();
        QueuedBuffer messageParams = obtainQueuedBuffer();
        // Size is 0 because queueSecureInputBuffer takes its byte layout from the crypto info
        // rather than from a size.
        messageParams.populate(index, offset, 0, presentationTimeUs, flags);
        // Copies the sample's crypto fields into the pooled CryptoInfo, so the caller's
        // SampleCryptoInfo may change once this returns.
        applyCryptoInfo(info, messageParams.cryptoInfo);
        MediaUtil.castNonNull(handler)
                .obtainMessage(MSG_QUEUE_SECURE_INPUT_BUFFER, messageParams)
                .sendToTarget();
    }

    public void flush() {
        // Before start there is no handler, so flush does nothing.
        if (handlerStarted) {
            try {
                flushHandler();
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the checked exception into an
                // unchecked one.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    public void shutdown() {
        if (handlerStarted) {
            flush();
            handlerThread.quit();
        }
        // Cleared even when the handler was never started.
        handlerStarted = false;
    }

    public void waitUntilIdle() throws InterruptedException {
        waitForPendingMessages();
    }

    @VisibleForTesting
    public void setPendingError(RuntimeException e) {
        pendingError.set(e);
    }

    public final void doHandleMessage(Message msg) {
        QueuedBuffer messageParams = null;
        switch (msg.what) {
            case MSG_QUEUE_INPUT_BUFFER:
                messageParams = (QueuedBuffer) msg.obj;
                queueInputBufferSync(
                        messageParams.index,
                        messageParams.offset,
                        messageParams.size,
                        messageParams.presentationTimeUs,
                        messageParams.flags);
                break;
            case MSG_QUEUE_SECURE_INPUT_BUFFER:
                messageParams = (QueuedBuffer) msg.obj;
                queueSecureInputBufferSync(
                        messageParams.index,
                        messageParams.offset,
                        messageParams.cryptoInfo,
                        messageParams.presentationTimeUs,
                        messageParams.flags);
                break;
            case MSG_OPEN_CV:
                conditionVariable.open();
                break;
            default:
                // An unknown message code is stored as an error that names the code, and is thrown
                // on the caller's next queue call or flush.
                setPendingError(new IllegalStateException(String.valueOf(msg.what)));
        }
        // Recycled only after the codec call returns, so the pool never hands out params that are
        // still in use. MSG_OPEN_CV carries none.
        if (messageParams != null) {
            recycleQueuedBuffer(messageParams);
        }
    }

    public final void queueInputBufferSync(
            int index, int offset, int size, long presentationTimeUs, int flags) {
        try {
            codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        } catch (RuntimeException e) {
            setPendingError(e);
        }
    }

    public final void queueSecureInputBufferSync(
            int index, int offset, MediaCodec.CryptoInfo info, long presentationTimeUs, int flags) {
        try {
            // queueInputBufferSync never takes this lock; only secure queueing does.
            if (useLock) {
                synchronized (codecLock) {
                    codec.queueSecureInputBuffer(index, offset, info, presentationTimeUs, flags);
                }
            } else {
                codec.queueSecureInputBuffer(index, offset, info, presentationTimeUs, flags);
            }
        } catch (RuntimeException e) {
            setPendingError(e);
        }
    }

    public final void maybeThrowPendingError() {
        // getAndSet clears the slot, so each stored error is thrown only once.
        RuntimeException exception = pendingError.getAndSet(null);
        if (exception != null) {
            throw exception;
        }
    }

    public final void waitForPendingMessages() throws InterruptedException {
        // Closed before the marker is posted, so block waits for this marker and not for an
        // earlier open.
        conditionVariable.close();
        // The marker goes to the back of the Looper queue, which runs messages in order, so block
        // returns only after every message posted before it has been handled.
        MediaUtil.castNonNull(handler).obtainMessage(MSG_OPEN_CV).sendToTarget();
        conditionVariable.block();
    }

    public final void flushHandler() throws InterruptedException {
        // Drops every message still waiting, so those buffers are never sent to the codec; the
        // wait that follows covers only the message already running.
        MediaUtil.castNonNull(handler).removeCallbacksAndMessages(null);
        waitForPendingMessages();
        // Runs after the wait, so an error from the last handled message is also thrown.
        maybeThrowPendingError();
    }

    public static class QueuedBuffer {

        public int index;
        public int offset;
        public int size;
        public long presentationTimeUs;
        public int flags;
        /**
         * Allocated once per QueuedBuffer and refilled through applyCryptoInfo each time the
         * buffer is reused.
         */
        public final MediaCodec.CryptoInfo cryptoInfo;

        public QueuedBuffer() {
            cryptoInfo = new MediaCodec.CryptoInfo();
        }

        public void populate(
                int index, int offset, int size, long presentationTimeUs, int flags) {
            this.index = index;
            this.offset = offset;
            this.size = size;
            this.presentationTimeUs = presentationTimeUs;
            this.flags = flags;
        }
    }

    public static void applyCryptoInfo(SampleCryptoInfo source, MediaCodec.CryptoInfo target) {
        target.numSubSamples = source.numSubSamples;
        target.numBytesOfClearData =
                copyOrReuseInts(source.numBytesOfClearData, target.numBytesOfClearData);
        target.numBytesOfEncryptedData =
                copyOrReuseInts(source.numBytesOfEncryptedData, target.numBytesOfEncryptedData);
        // A null source key keeps whatever key the pooled target already held; checkNotNull
        // applies only when both are null.
        target.key = MediaSourceUtil.checkNotNull(copyOrReuseBytes(source.key, target.key));
        target.iv = MediaSourceUtil.checkNotNull(copyOrReuseBytes(source.iv, target.iv));
        target.mode = source.mode;
        // Encryption patterns need API 24. On API 23 only the mode, key, iv and subsample sizes
        // are set.
        if (MediaUtil.SDK_INT >= 24) {
            target.setPattern(new MediaCodec.CryptoInfo.Pattern(source.encryptedBlocks, source.clearBlocks));
        }
    }

    public static void recycleQueuedBuffer(QueuedBuffer cryptoSampleParams) {
        synchronized (MESSAGE_PARAMS_INSTANCE_POOL) {
            MESSAGE_PARAMS_INSTANCE_POOL.add(cryptoSampleParams);
        }
    }

    public static @Nullable
    byte[] copyOrReuseBytes(@Nullable byte[] src, @Nullable byte[] dst) {
        if (src == null) {
            return dst;
        } else if (dst == null || dst.length < src.length) {
            return Arrays.copyOf(src, src.length);
        } else {
            System.arraycopy(src, 0, dst, 0, src.length);
            return dst;
        }
    }

    public static @Nullable
    int[] copyOrReuseInts(@Nullable int[] src, @Nullable int[] dst) {
        // Same rules as copyOrReuseBytes: a null src returns dst unchanged, and for a pooled
        // CryptoInfo dst may still hold values from an earlier use.
        if (src == null) {
            return dst;
        } else if (dst == null || dst.length < src.length) {
            return Arrays.copyOf(src, src.length);
        } else {
            System.arraycopy(src, 0, dst, 0, src.length);
            return dst;
        }
    }

    public static QueuedBuffer obtainQueuedBuffer() {
        synchronized (MESSAGE_PARAMS_INSTANCE_POOL) {
            // Entries are taken from the front and recycled at the back. New ones are created only
            // when the pool is empty, so the pool grows to the peak number of buffers in flight.
            if (MESSAGE_PARAMS_INSTANCE_POOL.isEmpty()) {
                return new QueuedBuffer();
            } else {
                return MESSAGE_PARAMS_INSTANCE_POOL.removeFirst();
            }
        }
    }

    /**
     * Returns whether secure input buffers should be queued under a global lock on this device's
     * manufacturer.
     */
    public static boolean isProblematicDevice() {
        // Lowercases the manufacturer first, so the substring match ignores case.
        String deviceManufacturer = MediaUtil.toLowerInvariant(MediaUtil.MANUFACTURER);
        return deviceManufacturer.contains("samsung") || deviceManufacturer.contains("motorola");
    }
}
