package app.playback.analytics;

import android.content.Context;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.SimpleExoPlayer;
import com.oplus.tbl.exoplayer2.analytics.AnalyticsListener;
import com.oplus.tbl.exoplayer2.o00O0_2;
import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;
import com.oplus.tbl.exoplayer2.video.o000O000_2;
import com.oplus.tblplayer.monitor.sdk.PlatformJNI;

import app.config.Globals;

import app.media.MediaItem;

import app.log.Logger;

import app.util.MediaUtil;

import source.MediaLoadData;

/**
 * The type Stuck analytics monitor.
 */
public class StuckAnalyticsMonitor extends PlaybackAnalyticsListener
{

    /** The Context. */
    public Context context;
    /** The Media source. */
    public MediaItem mediaSource;
    /** The Player. */
    public SimpleExoPlayer player;
    /** The Stuck report builder. */
    public StuckReport.Builder stuckReportBuilder;
    /** The Is active. */
    public boolean isActive = false;
    /** The First frame rendered. */
    public boolean firstFrameRendered = false;
    /** The Is playing. */
    public boolean isPlaying = false;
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

    /** The Is report ready. */
    public boolean isReportReady;
    /** The Download speed monitor. */
    public DownloadSpeedMonitor speedMonitor;
    /** The Network tracker. */
    public NetworkStateTracker networkTracker = null;

    /**
     * Instantiates a new Stuck analytics monitor.
     *
     * @param player  the player
     * @param context the context
     */
    public StuckAnalyticsMonitor(@NonNull SimpleExoPlayer player, Context context)
    {
        // The platform SR type is read once here and handed to the network tracker for the
        // monitor's whole lifetime.
        this.player = player;
        this.context = context;
        PlatformJNI platformJNI = new PlatformJNI();
        int srType = platformJNI.getSrType();
        networkTracker = new NetworkStateTracker(context, srType);
        // Created in the constructor because reset() calls speedMonitor.refresh(), and reset() runs
        // at the start of every startMonitoring().
        speedMonitor = new DownloadSpeedMonitor();
    }

    /**
     * On downstream format changed
     *
     * @param time    the time
     * @param dataSec the dataSec
     */
    @Override
    public void onDownstreamFormatChanged(AnalyticsListener.EventTime time, MediaLoadData dataSec)
    {
        // Events that arrive before startMonitoring() or after finishReport() are dropped, because
        // the builder is null or the monitor is inactive then.
        if (!isValidState())
        {
            Logger.log("SDKStuckAnalyticsMonitor", "onDownstreamFormatChanged isValidState false");
            return;
        }
        // Video track
        if (dataSec.trackType == 2)
        {
            // A missing format leaves the earlier values in the builder.
            if (null != dataSec.trackFormat)
            {
                // The "NULL" placeholders keep the report's string fields non-null.
                stuckReportBuilder.setWidth(dataSec.trackFormat.width)
                        .setHeight(dataSec.trackFormat.height)
                        .setFps(dataSec.trackFormat.Oooo0O0)
                        .setVideoBitrate(dataSec.trackFormat.OooOo0O)
                        .setVideoMimeType(null == dataSec.trackFormat.OooOoO ? "NULL" : dataSec.trackFormat.OooOoO)
                        .setVideoCodecs(null == dataSec.trackFormat.OooOoO0 ? "NULL" : dataSec.trackFormat.OooOoO0);
            }
        }
        // Audio track
        else if (dataSec.trackType == 1)
        {
            if (null != dataSec.trackFormat)
            {
                stuckReportBuilder.setSampleRate(dataSec.trackFormat.OoooO00).
                        setAudioBitrate(dataSec.trackFormat.OooOo0O)
                        .setAudioMimeType(null == dataSec.trackFormat.OooOoO ? "NULL" : dataSec.trackFormat.OooOoO);
            }
        }
    }

    /**
     * On bytes transferred
     *
     * @param dataSource   the dataSource
     * @param dataSpec     the dataSpec
     * @param isNetwork    the isNetwork
     * @param bytesTransferred  the bytesTransferred
     */
    @Override
    public void onBytesTransferred(DataSource dataSource, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        // Only network transfers are counted. This runs without the state check, but
        // startMonitoring() resets the total, so earlier bytes never reach a report.
        if (isNetwork) {
            bytesLoaded += bytesTransferred;
        }
    }

    /**
     * Rendering first frame
     *
     * @param eventTime    the eventTime
     * @param surface      the surface
     *
     */
    @Override
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, @Nullable Surface surface) {
        Logger.log("SDKStuckAnalyticsMonitor", "onRenderedFirstFrame: " + surface);
        // This flag gates rebuffer tracking in onPlayerStateChanged, so buffering before the first
        // frame is never counted as a rebuffer.
        if (isValidState() && !firstFrameRendered) {
            firstFrameRendered = true;
        }
    }

    /**
     * on Buffering Stucked
     *
     * @param eventTime           the eventTime
     * @param bufferingStuckedInfo the bufferingStuckedInfo
     */
    @Override
    public void onBufferingStucked(AnalyticsListener.EventTime eventTime, o00O0_2 bufferingStuckedInfo) {
        Logger.log("SDKStuckAnalyticsMonitor", "onBufferingStucked result" + bufferingStuckedInfo);
        if(!isValidState() || bufferingStuckedInfo == null){
            Logger.log("SDKStuckAnalyticsMonitor", "onBufferingStucked isValidState or result null");
            return;
        }
        // The builder lives for the whole session, so the frame fields are zeroed here. Otherwise
        // values from an earlier video stall would carry into a buffering stall report.
        stuckReportBuilder.setStuckType(0)
                .setStuckTimeMs(bufferingStuckedInfo.OooO00o)
                .setDecoderMode(getVideoRendererType(player))
                .setStuckDurationMs(bufferingStuckedInfo.OooO0O0)
                .setStuckPositionMs(bufferingStuckedInfo.OooO0OO)
                .setVideoFrameGap(0)
                .setVideoDroppedFrames(0)
                .setVideoRenderDelay(0)
        ;
        // This overwrites any value set by onBandwidthSample since the last stall.
        stuckReportBuilder.setDownloadSpeed(speedMonitor.getDownloadSpeed());
        // buildReport() returns null until a stall has been recorded here. It clears the flag
        // after each build, so each stall yields at most one report.
        isReportReady = true;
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
            Logger.log("SDKStuckAnalyticsMonitor", "onVideoSizeChanged isValidState false");
            return;
        }
        stuckReportBuilder
                .setWidth(width)
                .setHeight(height);
    }

    /**
     * on Video Stucked
     *
     * @param eventTime           the eventTime
     * @param videoStuckedInfo    the videoStuckedInfo
     */
    @Override
    public void onVideoStucked(AnalyticsListener.EventTime eventTime, o000O000_2 videoStuckedInfo) {
        Logger.log("SDKStuckAnalyticsMonitor", "onVideoStucked result" + videoStuckedInfo);

        if(!isValidState() || videoStuckedInfo == null){
            Logger.log("SDKStuckAnalyticsMonitor", "onVideoStucked isValidState or result null");
            return;
        }
        // Type 1 marks a video stall. Type 0 in onBufferingStucked marks a buffering stall.
        stuckReportBuilder
                .setStuckType(1)
                .setStuckTimeMs(videoStuckedInfo.OooO00o)
                .setDecoderMode(videoStuckedInfo.OooO0O0)
                .setStuckDurationMs(videoStuckedInfo.OooO0OO)
                .setStuckPositionMs(videoStuckedInfo.OooO0Oo)
                .setVideoFrameGap(videoStuckedInfo.OooO0o0)
                .setVideoDroppedFrames(videoStuckedInfo.OooO0o)
                .setVideoRenderDelay(videoStuckedInfo.OooO0oO)
        ;
        stuckReportBuilder.setDownloadSpeed(speedMonitor.getDownloadSpeed());
        isReportReady = true;
    }

    /**
     * on bandwidth
     *
     * @param eventTime             the eventTime
     * @param totalLoadTimeMs       the totalLoadTimeMs
     * @param totalBytesLoaded      the totalBytesLoaded
     * @param bitrateEstimate       the bitrateEstimate
     */
    @Override
    public void onBandwidthSample(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // Each sample replaces the previous one, so only the latest estimate is reported.
        if (isValidState()) {
            // Use the bitrate estimate as the network bandwidth
            stuckReportBuilder.setDownloadSpeed(bitrateEstimate);
        }
    }

    /**
     * on Player State Changed
     *
     * @param eventTime             the eventTime
     * @param playWhenReady         the playWhenReady
     * @param playbackState         the playbackState
     */
    @Override
    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
        // Rebuffering is measured only after the first frame, so the initial load is excluded.
        if (!firstFrameRendered) {
            return;
        }

        // Rebuffer event: playWhenReady and BUFFERING (2)
        if (playWhenReady && (playbackState == 2)) {
            // The start time is taken only on the transition into buffering, so repeated BUFFERING
            // callbacks do not restart the interval.
            if (!isBuffering) {
                isBuffering = true;
                bufferingStartMs = System.currentTimeMillis();
            }
        }
        // Resume event: READY (3)
        else if (playbackState == 3) {
            if (isBuffering) {
                // Example: buffering starts at 10000 ms and READY arrives at 12500 ms. The count
                // rises by 1 and the duration by 2500 ms.
                accumulateRebuffer(true);
                isBuffering = false;
            }
        }
        // Restart the timer whenever playback is requested again
        if (playWhenReady != this.isPlaying) {
            // The timer restarts only on a false-to-true change of playWhenReady.
            if (playWhenReady) {
                speedMonitor.refresh();
            }
            this.isPlaying = playWhenReady;
        }
    }

    /**
     * build  StuckReport
     *
     * @return the StuckReport
     */
    public synchronized StuckReport buildReport() {
        // Requires an active session and a stall recorded since the last build. Otherwise it
        // returns null.
        if (isValidState() && isReportReady) {
            stuckReportBuilder
                    .setMediaUrl(null != mediaSource ? mediaSource.toString() : "NULL")
                    .setContentType(null != mediaSource ? mediaSource.getStreamType() : 3)
                    .setMediaDuration(player.getDuration())
                    .setLive(player.isCurrentWindowDynamic())
                    .setNetworkState(networkTracker.refreshState())
                    .setSignalLevel(networkTracker.getSignalLevel())
                    .setLinkSpeed(networkTracker.getLinkSpeed())
                    .setNetType(getNetworkType())
                    .setSupportPreCache(Globals.isCacheEnabled())
                    .setMaxCacheFileSize(Globals.getMaxCacheFileSize())
                    .setMaxCacheDirSize(Globals.getMaxCacheDirSize())
                    .setAlreadyPreCachedBytes(preCachedBytes)
                    .setTotalCachedBytes(SourceUtil.getSourceLength(mediaSource.getKeyId(), mediaSource.getUri()))
                    .setTotalBytesTransferred(bytesLoaded)
                    .setTotalBufferedDurationMs(player.getTotalBufferedDuration())
                    .setReBufferCount(rebufferCount)
                    .setReBufferTimeMs(rebufferDurationMs);
            isReportReady = false;
            return stuckReportBuilder.build();
        } else {
            Logger.log("SDKStuckAnalyticsMonitor", "buildStuckReport isValidState false");
            return null;
        }
    }

    /**
     * finish report
     *
     * @return the StuckReport
     */
    public synchronized StuckReport finishReport() {
        StuckReport result = null;
        // reset() runs even when buildReport() returns null because no stall was recorded, so that
        // session's counters are discarded.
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
        // Ignored while a session is active or when the item is null. Repeated starts therefore
        // keep the first session's counters.
        if (!isValidState() && mediaItem != null) {
            // reset() must come before the assignments below, because it nulls mediaSource and the
            // builder.
            reset();
            this.mediaSource = mediaItem;
            stuckReportBuilder = StuckReport.newBuilder();
            preCachedBytes = SourceUtil.getSourceLength(mediaSource.getKeyId(), mediaSource.getUri());
            isActive = true;
            networkTracker.refreshState();

        }
    }


    /**
     * reset
     *
     */
    public final void reset() {
        // Nulling the builder makes isValidState() false, so every callback is ignored until the
        // next startMonitoring().
        stuckReportBuilder = null;
        isActive = false;
        mediaSource = null;
        rebufferCount = 0;
        rebufferDurationMs = 0L;
        isBuffering = false;
        bytesLoaded = 0L;
        preCachedBytes = 0L;
        firstFrameRendered = false;
        speedMonitor.refresh();
    }

    /**
     * isValidState
     *
     * @return the boolean
     */
    public final boolean isValidState() {
        return isActive && stuckReportBuilder != null;
    }

    /**
     * Add rebuffer count
     *
     * @param condition  the condition
     */
    public final void accumulateRebuffer(boolean condition) {
        if (condition) {
            Logger.log("SDKStuckAnalyticsMonitor", "maybeAdvanceReBufferCount");
            rebufferCount++;
            // Wall-clock time from the BUFFERING transition that set bufferingStartMs.
            rebufferDurationMs += (System.currentTimeMillis() - bufferingStartMs);
        }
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
}
