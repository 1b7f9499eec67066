/*
 * Carries an immutable snapshot of playback buffering, loading and prefetch settings.
 * PlaybackConfigBuilder holds public mutable defaults, and build() passes the builder itself to
 * the constructor. The constructor copies every field, three of them through static getters that
 * simply read the builder. DEFAULT is built once, at class initialization, from untouched builder
 * defaults.
 */
package app.config;

public class PlaybackConfig {
    /**
     * With the defaults, min and max buffer and target bytes are zero, every enable flag is false,
     * the timeout is 2000 ms and the cache duration is 5000 ms.
     */
    public static final PlaybackConfig DEFAULT = new PlaybackConfigBuilder().build();
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int targetBufferBytes;
    public final boolean enableBackgroundLoad;
    public final boolean enableRetry;
    public final boolean enableSeek;
    public final boolean enableRangeRequest;
    public final boolean enableOffline;
    public final boolean enableProgressive;
    public final boolean enableDebug;
    public final int bufferForPlaybackMs;
    public final int bufferForRebufferMs;

    public final int startBufferMs;

    public final int cacheDurationMs;
    // hls prefetch enable
    public final boolean enableHlsPrefetch;
    // range request enable
    public final boolean enableSubrange;
    public final long timeoutMs;
    // hls prefetch cache max size
    public final int maxCacheSize;

    /**
     * Reads the builder only during construction, so later changes to that builder do not reach
     * this instance.
     */
    public PlaybackConfig(PlaybackConfigBuilder builder) {
        this.minBufferMs = PlaybackConfigBuilder.getMinBufferMs(builder);
        this.maxBufferMs = PlaybackConfigBuilder.getMaxBufferMs(builder);
        this.targetBufferBytes = PlaybackConfigBuilder.getTargetBufferBytes(builder);
        this.enableBackgroundLoad = builder.enableBackgroundLoad;
        this.enableRetry = builder.enableRetry;
        this.enableSeek = builder.enableSeek;
        this.enableRangeRequest = builder.enableRangeRequest;
        this.enableOffline = builder.enableOffline;
        this.enableDebug = builder.enableDebug;
        this.enableProgressive = builder.enableProgressive;
        this.bufferForPlaybackMs = builder.bufferForPlaybackMs;
        this.bufferForRebufferMs = builder.bufferForRebufferMs;
        this.startBufferMs = builder.startBufferMs;
        this.cacheDurationMs = builder.cacheDurationMs;
        this.enableHlsPrefetch = builder.enableHlsPrefetch;
        this.enableSubrange = builder.enableSubrange;
        this.timeoutMs = builder.timeoutMs;
        this.maxCacheSize = builder.maxCacheSize;
    }

    public static final class PlaybackConfigBuilder {
        public int minBufferMs = 0;
        public int maxBufferMs = 0;
        public int targetBufferBytes = 0;
        public boolean enableBackgroundLoad = false;
        public boolean enableRetry = false;
        public boolean enableSeek = false;
        public boolean enableRangeRequest = false;
        public boolean enableOffline = false;
        public boolean enableProgressive = false;
        public boolean enableDebug = false;
        /**
         * Both rebuffer-related thresholds default to 50000 ms, while startBufferMs defaults to
         * 500 ms. The constructor copies them without comparing them to each other or to the
         * buffer bounds.
         */
        public int bufferForPlaybackMs = 50000;
        public int bufferForRebufferMs = 50000;
        public int cacheDurationMs = 5 * 1000;
        public int startBufferMs = 500;
        public boolean enableHlsPrefetch = false;
        public boolean enableSubrange = false;

        /**
         * Declared as a long, so the timeout is not limited to the int range; 2 * 1000 gives 2000
         * ms.
         */
        public long timeoutMs = 2 * 1000;
        public int maxCacheSize = 451200;

        /**
         * These static accessors take the builder explicitly and add no logic; the constructor
         * reads the min, max and target values through them.
         */
        public static int getMinBufferMs(PlaybackConfigBuilder builder) {
            return builder.minBufferMs;
        }

        public static int getMaxBufferMs(PlaybackConfigBuilder builder) {
            return builder.maxBufferMs;
        }

        public static int getTargetBufferBytes(PlaybackConfigBuilder builder) {
            return builder.targetBufferBytes;
        }

        public PlaybackConfig build() {
            return new PlaybackConfig(this);
        }
    }
}
