/*
 * Decides when the player should keep loading media and when playback may start. It weighs the
 * buffered duration against the LoadConfig time thresholds, and the bytes held in the
 * DefaultAllocator against a target byte size. The target is the config override or, when that is
 * left at its default, the per-track-type byte table summed over renderers that have a selection;
 * mini view pins it to 13107200. Both decision methods post progress to a BufferingListener
 * through a Handler, and only once setEventListener has supplied both. Incoming messages can
 * replace the config, toggle mini view or force loading on.
 */
package media.buffer;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.C;
import com.oplus.tbl.exoplayer2.ExoPlaybackException;
import com.oplus.tbl.exoplayer2.Renderer;
import com.oplus.tbl.exoplayer2.o000O00_2;
import com.oplus.tbl.exoplayer2.o00OOO0O_2;

import tracks.TrackGroupArray;

import allocation.Allocator;
import allocation.DefaultAllocator;

import app.log.Logger;

import app.util.MediaUtil;

import media.config.LoadConfig;

import selection.TrackSelection;

public class BufferLoadControl implements o000O00_2.OooO0O0_2, o00OOO0O_2 {

    public String tag = "TBLLoadControl_ins_" + Thread.currentThread().getId();
    public LoadConfig loadConfig;

    public final DefaultAllocator allocator;

    /**
     * Last percent posted while waiting for playback to start; cleared on reset and when playback
     * may start, so the next waiting round reports again.
     */
    public int bufferPercent;
    /**
     * Keeps the previous decision, because OooO0O0 leaves it unchanged when the buffered duration
     * lies between the minimum and maxBufferUs and the byte target is not yet reached.
     */
    public boolean shouldContinueLoading;
    /**
     * Set by message 10002; while true, OooO0O0 returns true whatever the buffer state.
     */
    public boolean playWhenReady;

    public boolean isMiniView;
    /**
     * Ignored while isMiniView is set; getTargetBufferSize is the value the rest of the class
     * reads.
     */
    public int targetBufferSize;

    public interface BufferingListener {
        void onBufferingStarted(int seqId);
        void onBufferingPercentChanged(int percent);
    }

    @Nullable
    public Handler eventHandler;
    @Nullable
    public BufferingListener listener;

    public BufferLoadControl() {
        this(new LoadConfig.Builder().build());
    }

    public BufferLoadControl(@NonNull LoadConfig loadConfig) {
        this(new DefaultAllocator(true, 65536), loadConfig);
    }

    public BufferLoadControl(@NonNull DefaultAllocator allocator, @NonNull LoadConfig loadConfig) {
        this.allocator = allocator;
        this.loadConfig = loadConfig;
        // Before any tracks are selected, the target is the override or 13107200.
        this.updateTargetBufferSize(loadConfig);
    }

    public void setLoadConfig(@NonNull LoadConfig loadConfig) {
        this.loadConfig = loadConfig;
        // A config left at the default override keeps the current target, which may have been
        // computed from tracks; the allocator's own target only changes on the next OooO00o or
        // updateAllocatorTargetSize call.
        if (loadConfig.targetBufferBytesOverwrite != LoadConfig.DEFAULT_BUFFER_BYTES_OVERWRITE) {
            updateTargetBufferSize(loadConfig);
        }
    }

    @Override
    public void OooO00o(Renderer[] renderers, TrackGroupArray trackGroupArray, TrackSelection[] trackSelections) {
        // Example: with one renderer of type 2 and one of type 1 selected, the sum is 131072000 +
        // 13107200 = 144179200 bytes.
        targetBufferSize = loadConfig.targetBufferBytesOverwrite == LoadConfig.DEFAULT_BUFFER_BYTES_OVERWRITE
                ? calculateTargetBufferSize(renderers, trackSelections)
                : loadConfig.targetBufferBytesOverwrite;
        allocator.setTargetBufferSize(getTargetBufferSize());
    }

    @Override
    public void a() {
        // Only a keeps the allocator's memory; b and c also reset it. Each call restores the
        // target to the override or 13107200, dropping any track-derived value.
        reset(false);
    }

    @Override
    public void b() {
        reset(true);
    }

    @Override
    public void c() {
        reset(true);
    }

    @Override
    public Allocator d() {
        return allocator;
    }

    @Override
    public long e() {
        return loadConfig.backBufferDurationUs;
    }

    @Override
    public boolean f() {
        return loadConfig.retainBackBufferFromKeyframe;
    }

    @Override
    public boolean OooO0O0(long playbackPositionUs, long bufferedDurationUs, float speed) {
        int bufferSize = allocator.getTotalBytesAllocated();
        boolean isBufferTargetReach = bufferSize >= getTargetBufferSize();
        long minBufferDurationUs = loadConfig.minBufferUs;
        if (speed > 1F) {
            // Above normal speed the minimum is rescaled by MediaUtil, and it is never allowed to
            // exceed maxBufferUs.
            minBufferDurationUs = Math.min(MediaUtil.getMediaDurationForPlayoutDuration(minBufferDurationUs, speed),
                    loadConfig.maxBufferUs);
        }

        // Floors the minimum at 500000 µs, matching the 500 ms check below.
        minBufferDurationUs = Math.max(minBufferDurationUs, 500000L);
        if (bufferedDurationUs < minBufferDurationUs) {
            // Below the minimum, loading continues unless the byte target is reached and time does
            // not take priority over size.
            shouldContinueLoading = loadConfig.prioritizeTimeOverSizeThresholds || !isBufferTargetReach;
            if (!shouldContinueLoading && bufferedDurationUs < 500000L) {
                Logger.warn(tag,
                        "Target buffer size reached with less than 500ms of buffered media data.");
                shouldContinueLoading = true;
            }
        } else if (bufferedDurationUs >= loadConfig.maxBufferUs || isBufferTargetReach) {
            shouldContinueLoading = false;
        }

        if (playWhenReady) {
            shouldContinueLoading = true;
        }
        // Posts a buffering-started event on every call that returns true, not only on a change.
        maybePostBufferingStarted(shouldContinueLoading);

        return shouldContinueLoading;
    }

    @Override
    public boolean OooO0OO(long bufferedDurationUs, float speed, boolean rebuffering, long offlineMaxDurationUs) {
        // Converts media time to playout time at this speed, so the thresholds are compared
        // against playing time.
        bufferedDurationUs = MediaUtil.getPlayoutDurationForMediaDuration(bufferedDurationUs, speed);
        long minBufferDurationUs = rebuffering ? loadConfig.bufferForPlaybackAfterRebufferUs
                : loadConfig.bufferForPlaybackUs;
        // A known offlineMaxDurationUs caps the threshold at half its value. Example: 4000000 and
        // 2500000 give min(2000000, 2500000) = 2000000.
        minBufferDurationUs = offlineMaxDurationUs != C.TIME_UNSET
                ? Math.min(offlineMaxDurationUs / 2, minBufferDurationUs)
                : minBufferDurationUs;
        // A threshold of zero or less starts playback at once. Reaching the byte target also
        // starts it unless time has priority.
        boolean shouldStartPlayback = minBufferDurationUs <= 0
                || bufferedDurationUs >= minBufferDurationUs
                || (!loadConfig.prioritizeTimeOverSizeThresholds
                && allocator.getTotalBytesAllocated() >= getTargetBufferSize());

        maybeNotifyBufferingChanged(shouldStartPlayback, bufferedDurationUs, minBufferDurationUs);

        return shouldStartPlayback;
    }

    public int calculateTargetBufferSize(Renderer[] renderers, TrackSelection[] trackSelectionArray) {
        int targetBufferSize = 0;
        // Index i pairs each renderer with its selection, so trackSelectionArray must be at least
        // as long as renderers.
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelectionArray[i] != null) {
                targetBufferSize += getTrackTargetBytes(renderers[i].getTrackType());
            }
        }
        // Floors the sum at 13107200. Example: a selection of only type 3 tracks sums to 131072
        // and is raised to 13107200.
        return Math.max(13107200, targetBufferSize);
    }

    // Target buffer bytes per track type; unsupported track types are rejected.
    public static int getTrackTargetBytes(int trackType) {
        // Types 3, 5 and 6 share one value and type 7 adds nothing.
        switch (trackType) {
            case 0:
                return 144310272;
            case 1:
                return 13107200;
            case 2:
                return 131072000;
            case 3:
            case 5:
            case 6:
                return 131072;
            case 7:
                return 0;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void setEventListener(Handler eventHandler, BufferingListener listener) {
        this.listener = listener;
        this.eventHandler = eventHandler;
    }

    public final void reset(boolean resetAllocator) {
        Logger.debug(tag, "reset: resetAllocator " + resetAllocator);

        updateTargetBufferSize(loadConfig);

        shouldContinueLoading = false;
        bufferPercent = 0;
        if (resetAllocator) {
            allocator.reset();
        }
    }

    public final void updateTargetBufferSize(@NonNull LoadConfig loadConfig) {
        targetBufferSize = loadConfig.targetBufferBytesOverwrite == LoadConfig.DEFAULT_BUFFER_BYTES_OVERWRITE
                ? 13107200
                : loadConfig.targetBufferBytesOverwrite;
    }

    public final void maybeNotifyBufferingChanged(boolean shouldStartPlayback, long bufferedDurationUs, long durationUs) {
        boolean isBuffering;
        int percent;
        if (shouldStartPlayback) {
            // When playback may start, 100 is always posted and bufferPercent is cleared.
            isBuffering = true;
            Logger.debug(tag, "maybeNotifyBufferingChanged: will start Playback (100%).");

            percent = 100;
            bufferPercent = 0;
        } else {
            // durationUs is positive here, because a non-positive threshold would already have
            // started playback. Example: 1000000 of 2500000 gives 40.
            percent = Math.min(100, Math.max(0, (int) (bufferedDurationUs * 100L / durationUs)));
            // Only a changed percent is posted, so repeated polls at the same level send nothing.
            if (bufferPercent != percent) {
                bufferPercent = percent;
                isBuffering = true;

                Logger.debugFormat(tag, "maybeNotifyBufferingChanged: percent: %d, [%d / %d]", percent,
                        bufferedDurationUs / 1000, durationUs / 1000);
            } else {
                isBuffering = false;
            }
        }

        if (isBuffering && listener != null && eventHandler != null) {
            postBufferingPercent(percent);
        }
    }

    private void notifyBufferingPercent(final int percent) {
        listener.onBufferingPercentChanged(percent);
    }

    private void notifyBufferingStarted() {
        // The sequence id is always 0.
        listener.onBufferingStarted(0);
    }

    public final void postBufferingPercent(final int percent) {
        if (listener != null && eventHandler != null) {
            eventHandler.post(() -> notifyBufferingPercent(percent));
        }
    }

    @Override
    public void handleMessage(int messageType, @Nullable Object message) throws ExoPlaybackException {
        // Message 10001 is applied only when it carries a LoadConfig; 10004 and 10002 unbox the
        // message, so they need a non-null Boolean. Other types are ignored.
        if (messageType == 10001) {
            if (message instanceof LoadConfig) {
                setLoadConfig((LoadConfig) message);
            }
        } else if (messageType == 10004) {
            enableMiniView((Boolean) message);
        } else if (messageType == 10002) {
            playWhenReady = (boolean) message;
        }
    }

    public final void enableMiniView(boolean enable) {
        Logger.debug(tag, "enableMiniView enable:" + enable);
        isMiniView = enable;
        // Pushes the new effective target to the allocator at once instead of waiting for the next
        // track selection.
        updateAllocatorTargetSize();
    }

    public final void updateAllocatorTargetSize() {
        Logger.debug(tag, "update size :" + getTargetBufferSize());
        allocator.setTargetBufferSize(getTargetBufferSize());
    }

    public final void maybePostBufferingStarted(boolean shouldContinueLoading) {
        if (shouldContinueLoading && listener != null && eventHandler != null) {
            // The listener runs on the handler's thread, not on the calling thread.
            eventHandler.post(this::notifyBufferingStarted);
        }
    }

    public final int getTargetBufferSize() {
        // Mini view overrides both the config override and the computed target without overwriting
        // targetBufferSize, so turning it off restores the earlier value.
        if (isMiniView) {
           return 13107200;
        }
        return targetBufferSize;
    }

    public long getBufferForPlaybackUs() {
        return loadConfig.bufferForPlaybackUs;
    }
}
