package app.playback.analytics;

import android.content.Context;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.ExoPlaybackException;
import com.oplus.tbl.exoplayer2.SimpleExoPlayer;
import com.oplus.tbl.exoplayer2.analytics.AnalyticsListener;
import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;

import app.playback.analytics.DecoderCounters;

import app.playback.analytics.PlaybackErrorMapper;

import app.config.Globals;

import app.media.MediaItem;

import app.log.Logger;

import app.util.MediaUtil;

import source.MediaLoadData;

/**
 * The type Normal analytics monitor.
 */
public class NormalAnalyticsMonitor extends PlaybackAnalyticsListener {

    /** The Context. */
    public Context context;
    /** The Media source. */
    public MediaItem mediaSource;
    /** The Player. */
    public SimpleExoPlayer player;
    /** The Normal report builder. */
    public NormalReport.Builder reportBuilder;
    /** The Is active. */
    public boolean isActive;
    /** The Error code. */
    public int errorCode;
    /** The First frame rendered. */
    public boolean firstFrameRendered;
    /** The Start ms. */
    public long startMs;
    /** The First frame latency ms. */
    public long firstFrameLatencyMs;

    /** The Rebuffer count. */
    public long rebufferCount;

    /** The Rebuffer duration ms. */
    public long rebufferDurationMs;

    /** The Buffering start ms. */
    public long bufferingStartMs;
    /** The Is buffering. */
    public boolean isBuffering;
    /** The Bytes loaded. */
    public long bytesLoaded;

    /** The bytes already pre-cached. */
    public long preCachedBytes;

    /** The Playback elapsed ms. */
    public long playbackElapsedMs;
    /** The Download speed monitor. */
    public DownloadSpeedMonitor speedMonitor;

    /**
     * Instantiates a new Normal analytics monitor.
     *
     * @param player  the player
     * @param context the context
     */
    public NormalAnalyticsMonitor(@NonNull SimpleExoPlayer player, Context context) {
        // The timer is created here and sampled for the download rate when each report is built.
        this.player = player;
        this.context = context;
        speedMonitor = new DownloadSpeedMonitor();
    }


    /**
     * On downstream format changed
     *
     * @param time    the time
     * @param dataSec the dataSec
     */
    @Override
    public void onDownstreamFormatChanged(AnalyticsListener.EventTime time, MediaLoadData dataSec) {
        if (!isValidState()) {
            Logger.log("SDKNormalAnalyticsMonitor", "onDownstreamFormatChanged isValidState false");
            return;
        }
        // Video track
        if (dataSec.trackType == 2) {
            if (null != dataSec.trackFormat) {
                reportBuilder.setWidth(dataSec.trackFormat.width)
                        .setHeight(dataSec.trackFormat.height)
                        .setFps(dataSec.trackFormat.Oooo0O0)
                        .setVideoBitrate(dataSec.trackFormat.OooOo0O)
                        .setVideoMimeType(null == dataSec.trackFormat.OooOoO ? "NULL" : dataSec.trackFormat.OooOoO)
                        .setVideoCodecs(null == dataSec.trackFormat.OooOoO0 ? "NULL" : dataSec.trackFormat.OooOoO0);
            }
        // Audio track
        } else if (dataSec.trackType == 1) {
            if (null != dataSec.trackFormat) {
                reportBuilder.setSampleRate(dataSec.trackFormat.OoooO00).
                        setAudioBitrate(dataSec.trackFormat.OooOo0O)
                        .setAudioMimeType(null == dataSec.trackFormat.OooOoO ? "NULL" : dataSec.trackFormat.OooOoO);
            }
        }
    }

    /**
     * On bytes transferred
     *
     * @param dataSource        the source
     * @param dataSpec          the spec
     * @param isNetwork         isNetwork
     * @param bytesTransferred  bytestransfered
     */
    @Override
    public void onBytesTransferred(DataSource dataSource, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        // Only network transfers are counted. startMonitoring() zeroes the total through reset().
        if (isNetwork) {
            bytesLoaded += bytesTransferred;
        }
    }

    /**
     * Rendering first frame
     *
     * @param eventTime    the eventTime
     * @param surface      the surface
     */
    @Override
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, @Nullable Surface surface) {
        Logger.log("SDKNormalAnalyticsMonitor", "onRenderedFirstFrame: " + surface);
        // Latency is recorded once per session. Later first-frame callbacks are ignored until
        // reset.
        if (!isValidState() || firstFrameRendered) {
            return;
        }
        // Measured from startMonitoring(). Example: started at 1000 ms and first frame at 1800 ms
        // gives 800 ms.
        firstFrameLatencyMs = System.currentTimeMillis() - startMs;
        reportBuilder.setLoadTimeMs(firstFrameLatencyMs);
        firstFrameRendered = true;
    }

    /**
     * on Video size changed
     *
     * @param eventTime                 the eventTime
     * @param width                     the width
     * @param height                    the height
     * @param unappliedRotationDegrees  the unappliedRotationDegrees
     * @param pixelWidthHeightRatio     the pixelWidthHeightRatio
     */
    @Override
    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (!isValidState()) {
            Logger.log("SDKNormalAnalyticsMonitor", "onVideoSizeChanged isValidState false");
            return;
        }
        reportBuilder
                .setWidth(width)
                .setHeight(height);
    }

    /**
     * on Player error
     *
     * @param eventTime           the eventTime
     * @param error               the error
     */
    @Override
    public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error)
    {
        // Type 1 is a renderer error
        errorCode = player != null ?
                PlaybackErrorMapper.mapErrorCode(
                        error.type == 1 && error.rendererIndex >= 0 && error.rendererIndex < player.getRendererCount() ?
                                player.getRendererType(error.rendererIndex) : -1,
                        error)
                : 999999;
    }

    /**
     * on Player State Changed
     *
     * @param eventTime             the eventTime
     * @param playWhenReady         the playWhenReady
     * @param playbackState         the playbackState
     */
    @Override
    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState)
    {
        // Rebuffering is measured only after the first frame, so the initial load is excluded.
        if (!firstFrameRendered) {
            return;
        }
        // Rebuffer event: playWhenReady and BUFFERING (2)
        if (playWhenReady && (playbackState == 2))
        {
            // Only the transition into buffering records a start time. Repeated BUFFERING
            // callbacks keep the original start.
            if (!isBuffering)
            {
                isBuffering = true;
                bufferingStartMs = System.currentTimeMillis();
            }
        }
        // Resume event: READY (3)
        else if (playbackState == 3)
        {
            if (isBuffering)
            {
                // Adds the time since bufferingStartMs. Example: 4000 ms to 5200 ms adds 1200 ms
                // and one rebuffer.
                accumulateRebuffer(true);
                isBuffering = false;
            }
        }
    }


    /**
     * finish report
     *
     * @return the finishedReport
     */
    public synchronized NormalReport finishReport()
    {
        NormalReport result = null;
        // buildReport() is reached only through this check, because it reads the builder and media
        // item without checking them itself.
        if (isValidState()) {
            result = buildReport();
            reset();
        }
        return result;
    }


    /**
     * start Monitoring
     *
     * @param mediaItem  the mediaItem
     */
    public synchronized void startMonitoring(MediaItem mediaItem) {
        // Ignored while a session is active or when the item is null.
        if (!isValidState() && mediaItem != null) {
            // reset() must run before the assignments below, because it clears mediaSource and
            // startMs.
            reset();
            this.mediaSource = mediaItem;
            reportBuilder = NormalReport.newBuilder();
            // This start time anchors both the first-frame latency and the playback elapsed time.
            startMs = System.currentTimeMillis();
            preCachedBytes = SourceUtil.getSourceLength(mediaSource.getKeyId(), mediaSource.getUri());
            isActive = true;
        }
    }


    /**
     * isValidState
     *
     * @return the boolean
     */
    public final boolean isValidState() {
        return isActive && reportBuilder != null;
    }

    /**
     * reset
     *
     */
    public final void reset() {
        // The builder is left in place. Clearing isActive alone makes isValidState() false until
        // startMonitoring() installs a new builder.
        isActive = false;
        errorCode = 0;
        mediaSource = null;
        firstFrameRendered = false;
        startMs = 0L;
        firstFrameLatencyMs = 0L;
        playbackElapsedMs = 0L;
        rebufferCount = 0;
        rebufferDurationMs = 0L;
        isBuffering = false;
        bytesLoaded = 0L;
        bufferingStartMs = 0L;
        preCachedBytes = 0L;
    }

    /**
     * get Network Type
     *
     * @return the string
     */
    public final String getNetworkType() {
        // Codes not listed here map to "OTHER".
        switch (MediaUtil.getNetworkType(context)) {
            case 2: return "WIFI";
            case 1: return "OFFLINE";
            case 3: return "2G";
            case 4: return "3G";
            case 5: return "4G";
            default: return "OTHER";
        }
    }


    /**
     * build  NormalReport
     *
     * @return the NormalReport
     */
    public final NormalReport buildReport()
    {
        reportBuilder
                .setMediaUrl(null != mediaSource ? mediaSource.toString() : "NULL")
                .setMediaDuration(player.getDuration())
                .setContentType(null != mediaSource ? mediaSource.getStreamType() : 3)
                .setLive(player.isCurrentWindowDynamic());

        final DecoderCounters vdc = player.getVideoDecoderCounters();
        // Elapsed wall-clock time since startMonitoring(), measured at build time.
        playbackElapsedMs = System.currentTimeMillis() - startMs;
        reportBuilder
                .setErrorCode(errorCode)
                .setAliveDurationMs(playbackElapsedMs)
                .setCurPositionMs(player.getContentPosition())
                .setReBufferingCount(rebufferCount)
                .setReBufferingTimeMs(rebufferDurationMs)
                .setVideoFLR(computeDroppedFrameRatio(vdc))
                .setDecoderMode(getVideoRendererType(player));
        reportBuilder.setNetType(getNetworkType())
                .setDownloadSpeed(speedMonitor.getDownloadSpeed())
                .setSupportPreCache(Globals.isCacheEnabled())
                .setMaxCacheFileSize(Globals.getMaxCacheFileSize())
                .setMaxCacheDirSize(Globals.getMaxCacheDirSize())
                .setAlreadyPreCachedBytes(preCachedBytes)
                .setTotalCachedBytes(SourceUtil.getSourceLength(mediaSource.getKeyId(), mediaSource.getUri()))
                .setTotalBytesTransferred(bytesLoaded)
                .setTotalBufferedDurationMs(player.getTotalBufferedDuration());
        return reportBuilder.build();
    }

    /**
     * compute Dropped Frame Ratio
     *
     * @param vdc DecoderCounters
     * @return the float
     */
    public static float computeDroppedFrameRatio(DecoderCounters vdc) {
        // Stays 0 when the counters are null, when an exception is thrown, or when nothing was
        // rendered.
        float droppedRatio = 0f;
        try {
            if (vdc != null) {
                vdc.OooO00o();
                Logger.log("SDKNormalAnalyticsMonitor", "VideoDecoderCounters: " + Logger.dump(vdc));
                final long rendered = vdc.OooO0oO;
                final long dropped = vdc.OooO0o0;
                long out = rendered + dropped;
                if (rendered > 0 && out > 0) {
                    // Dropped over rendered plus dropped.
                    droppedRatio = dropped / (float) out;
                }
            }
        } catch (Exception e) {
            // Counters unavailable; keep the default ratio
        }
        // Rounds to three decimals. Example: rendered 990 and dropped 10 give 0.01.
        return Math.round(droppedRatio * 1000.0F) / 1000.0F;
    }


    /**
     * Add rebuffer
     *
     * @param condition  the condition
     */
    public final void accumulateRebuffer(boolean condition) {
        if (condition) {
            Logger.log("SDKNormalAnalyticsMonitor", "maybeAdvanceReBufferCount");
            rebufferCount++;
            rebufferDurationMs += (System.currentTimeMillis() - bufferingStartMs);
        }
    }

}
