package media.config;

import com.oplus.tbl.exoplayer2.C;

import util.MediaSourceUtil;

/**
 * The configuration that controls buffer sizes and buffering behavior.
 */
public class LoadConfig {

    /**
     * Min and max share 50 s by default, so with defaults loading stops once 50 s is buffered or
     * the byte target is met.
     */
    public static final int DEFAULT_MIN_BUFFER_MS = 50000;
    public static final int DEFAULT_MAX_BUFFER_MS = 50000;

    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

    /**
     * -1 is the marker for "size from tracks". BufferLoadControl compares against it, so any other
     * value, including 0 or a negative one, is used as a byte count.
     */
    public static final int DEFAULT_BUFFER_BYTES_OVERWRITE = -1;
    public static final int DEFAULT_BACK_BUFFER_DURATION_MS = 0;
    public static final boolean DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME = false;

    public static final boolean DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS = false;

    public final long minBufferUs;
    public final long maxBufferUs;

    public final long bufferForPlaybackUs;
    public final long bufferForPlaybackAfterRebufferUs;

    public final int targetBufferBytesOverwrite;
    public final boolean prioritizeTimeOverSizeThresholds;

    public final long backBufferDurationUs;
    public final boolean retainBackBufferFromKeyframe;

    /**
     * All checks run before any field is set. They enforce 0 <= bufferForPlaybackMs and
     * bufferForPlaybackAfterRebufferMs <= minBufferMs <= maxBufferMs, and backBufferDurationMs >=
     * 0. targetBufferBytesOverwrite is not checked.
     */
    public LoadConfig(int minBufferMs,
                      int maxBufferMs,
                      int bufferForPlaybackMs,
                      int bufferForPlaybackAfterRebufferMs,
                      int targetBufferBytesOverwrite,
                      boolean prioritizeTimeOverSizeThresholds,

                      int backBufferDurationMs, boolean retainBackBufferFromKeyframe) {
        checkNotLess(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
        checkNotLess(bufferForPlaybackAfterRebufferMs, 0,
                "bufferForPlaybackAfterRebufferMs", "0");
        checkNotLess(minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs");
        checkNotLess(minBufferMs, bufferForPlaybackAfterRebufferMs, "minBufferMs",
                "bufferForPlaybackAfterRebufferMs");
        checkNotLess(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");
        checkNotLess(backBufferDurationMs, 0, "backBufferDurationMs", "0");

        // Only the converted values are kept; the millisecond inputs are not stored.
        this.minBufferUs = C.OooO0Oo(minBufferMs);
        this.maxBufferUs = C.OooO0Oo(maxBufferMs);
        this.bufferForPlaybackUs = C.OooO0Oo(bufferForPlaybackMs);
        this.bufferForPlaybackAfterRebufferUs = C.OooO0Oo(
                bufferForPlaybackAfterRebufferMs);
        this.targetBufferBytesOverwrite = targetBufferBytesOverwrite;
        this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;

        this.backBufferDurationUs = C.OooO0Oo(backBufferDurationMs);
        this.retainBackBufferFromKeyframe = retainBackBufferFromKeyframe;
    }


    /**
     * Delegates unchanged to checkNotLess.
     */
    public static void validateNotLess(int thisValue, int thatValue, String thisName, String thatName) {
        checkNotLess(thisValue, thatValue, thisName, thatName);
    }

    public static void checkNotLess(int thisValue, int thatValue, String thisName, String thatName) {
        // A failure reads, for example, "minBufferMs cannot be less than bufferForPlaybackMs".
        MediaSourceUtil.checkArgument(thisValue >= thatValue, thisName + " cannot be less than " + thatName);
    }

    /**
     * Builder for {@link LoadConfig}.
     */
    public static final class Builder {

        public int minBufferMs;
        public int maxBufferMs;
        public int bufferForPlaybackMs;
        public int bufferForPlaybackAfterRebufferMs;
        public int targetBufferBytes;
        public boolean prioritizeTimeOverSizeThresholds;
        public int backBufferDurationMs;
        public boolean retainBackBufferFromKeyframe;

        /**
         * Set by build(). Every setter and any later build() check it, so one builder yields at
         * most one config and is frozen afterwards.
         */
        public boolean built;

        /**
         * Defaults are 50 s min and max, 2.5 s to start, 5 s after a rebuffer, no back buffer, and
         * size from tracks.
         */
        public Builder() {
            minBufferMs = DEFAULT_MIN_BUFFER_MS;
            maxBufferMs = DEFAULT_MAX_BUFFER_MS;
            bufferForPlaybackMs = DEFAULT_BUFFER_FOR_PLAYBACK_MS;
            bufferForPlaybackAfterRebufferMs = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;
            targetBufferBytes = DEFAULT_BUFFER_BYTES_OVERWRITE;
            prioritizeTimeOverSizeThresholds = DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;
            backBufferDurationMs = DEFAULT_BACK_BUFFER_DURATION_MS;
            retainBackBufferFromKeyframe = DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME;
        }

        /**
         * Sets the target buffer size in bytes. If set to {@link #DEFAULT_BUFFER_BYTES_OVERWRITE},
         * the player will determine an appropriate value based on the tracks it is playing.
         *
         * @param targetBufferBytes The target buffer size in bytes.
         * @return This builder, for convenience.
         */
        public Builder setTargetBufferBytes(int targetBufferBytes) {
            MediaSourceUtil.checkState(!built);
            this.targetBufferBytes = targetBufferBytes;
            return this;
        }

        /**
         * Sets the buffer duration parameters.
         *
         * @param minBufferMs                     The minimum duration of media that the player will attempt to
         *                                        keep buffered, in milliseconds. This value must not be greater than
         *                                        {@code maxBufferMs}.
         * @param maxBufferMs                     The maximum duration of media that the player will attempt to
         *                                        buffer, in milliseconds. This value must not be less than {@code minBufferMs}.
         * @param bufferForPlaybackMs             The duration of media that must be buffered for playback to start,
         *                                        in milliseconds. This value must not be greater than {@code minBufferMs}.
         * @param bufferForPlaybackAfterRebufferMs The duration of media that must be buffered for playback to
         *                                        resume after a rebuffer, in milliseconds. This value must not be
         *                                        greater than {@code minBufferMs}.
         * @return This builder, for convenience.
         */
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs,
                                            int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            // The constructor's range checks also run here, so a bad combination fails at this
            // setter instead of at build(). All four values are checked together, so they cannot
            // be set one at a time past a constraint.
            MediaSourceUtil.checkState(!built);

            validateNotLess(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
            validateNotLess(bufferForPlaybackAfterRebufferMs, 0,
                    "bufferForPlaybackAfterRebufferMs", "0");
            validateNotLess(minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs");
            validateNotLess(minBufferMs, bufferForPlaybackAfterRebufferMs, "minBufferMs",
                    "bufferForPlaybackAfterRebufferMs");
            validateNotLess(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");

            this.minBufferMs = minBufferMs;
            this.maxBufferMs = maxBufferMs;
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        /**
         * Sets the back buffer parameters.
         *
         * @param backBufferDurationMs                   The maximum backward duration in milliseconds that is
         *                                               retained behind the playback position.
         * @param retainBackBufferFromKeyframe Whether the back buffer is retained from the previous
         *                                     keyframe.
         * @return This builder, for convenience.
         */
        public Builder setBackBuffer(int backBufferDurationMs, boolean retainBackBufferFromKeyframe) {
            MediaSourceUtil.checkState(!built);
            // A negative back buffer is rejected; the keyframe flag takes any value.
            validateNotLess(backBufferDurationMs, 0, "backBufferDurationMs", "0");
            this.backBufferDurationMs = backBufferDurationMs;
            this.retainBackBufferFromKeyframe = retainBackBufferFromKeyframe;
            return this;
        }

        /**
         * Sets whether to prioritize buffer time constraints over buffer size constraints.
         *
         * @param prioritizeTimeOverSizeThresholds Whether the load control prioritizes buffer time
         *                                         constraints over buffer size constraints.
         * @return This builder, for convenience.
         */
        public Builder setPrioritizeTimeOverSizeThresholds(boolean prioritizeTimeOverSizeThresholds) {
            MediaSourceUtil.checkState(!built);
            this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
            return this;
        }

        /**
         * Creates a {@link LoadConfig}.
         */
        public LoadConfig build() {
            // This check comes before built is set, so a second call fails and leaves the builder
            // unchanged.
            MediaSourceUtil.checkState(!built);
            built = true;
            return new LoadConfig(minBufferMs, maxBufferMs, bufferForPlaybackMs,
                    bufferForPlaybackAfterRebufferMs,
                    targetBufferBytes, prioritizeTimeOverSizeThresholds,

                    backBufferDurationMs, retainBackBufferFromKeyframe);
        }
    }

    @Override
    public String toString() {
        return "LoadConfig{" +
                "minBufferUs=" + minBufferUs +
                ", maxBufferUs=" + maxBufferUs +
                ", bufferForPlaybackUs=" + bufferForPlaybackUs +
                ", bufferForPlaybackAfterRebufferUs=" + bufferForPlaybackAfterRebufferUs +
                ", targetBufferBytesOverwrite=" + targetBufferBytesOverwrite +
                ", prioritizeTimeOverSizeThresholds=" + prioritizeTimeOverSizeThresholds +
                ", backBufferDurationUs=" + backBufferDurationUs +
                ", retainBackBufferFromKeyframe=" + retainBackBufferFromKeyframe +
                '}';
    }
}
