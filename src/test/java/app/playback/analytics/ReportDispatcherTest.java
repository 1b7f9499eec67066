/*
 * Drives a ReportDispatcher with hand-set player values and hand-fed analytics callbacks, then
 * checks the stall report and the final report built from them. The test seeds a 1000-byte cache
 * span for the played URL and fills in the player's duration, position and decoder counters. It
 * then sends the same event sequence to both the normal and the stuck reporter. Globals and the
 * traffic shadow are reset after each test, and per-uid received bytes come from a shadow fixed at
 * 7000.
 */
package app.playback.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.TrafficStats;
import android.net.Uri;
import android.os.Process;

import com.oplus.tbl.exoplayer2.SimpleExoPlayer;
import com.oplus.tbl.exoplayer2.analytics.AnalyticsListener;
import com.oplus.tbl.exoplayer2.o00000_2;
import com.oplus.tbl.exoplayer2.upstream.cache.Cache;
import com.oplus.tbl.exoplayer2.video.o000O000_2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.nio.file.Files;

import app.config.Globals;
import app.config.GlobalsTest;
import app.config.SdkConfig;
import app.media.MediaItem;
import app.util2.TrafficUtil;
import source.MediaLoadData;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportDispatcherTest.UidTraffic.class)
public class ReportDispatcherTest {

    /** Per-uid counts, which Robolectric leaves unsupported. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        /**
         * Returns 7000 for every uid, so a test can tell the per-uid count apart from the device
         * total, which is set separately.
         */
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return 7_000;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Both resets clear static state shared between tests; without them the cache and config
        // of one test, or its total-bytes value, would carry into the next.
        GlobalsTest.resetGlobals();
        ShadowTrafficStats.restoreDefaults();
    }

    @Test
    public void playerEventsMakeTheReports() throws Exception {
        SdkConfig.Builder builder = GlobalsTest.configWithPreCache(folder.getRoot());
        builder.dnsConfigBuilder.flagOne = true;
        builder.dnsConfigBuilder.flagTwo = true;
        GlobalsTest.initGlobals(builder.build());
        String url = "https://media.test/v.mp4";
        Cache cache = Globals.getOrCreateCache();
        // Writes and commits one 1000-byte span for the URL; this is the 1000 that later shows as
        // totalCachedBytes and alreadyPreCachedBytes.
        File span = cache.startFile(url, 0, 1000);
        Files.write(span.toPath(), new byte[1000]);
        cache.commitFile(span, 1000);
        SimpleExoPlayer player = new SimpleExoPlayer();
        player.duration = 60_000;
        player.contentPosition = 12_000;
        player.videoDecoderCounters = new DecoderCounters();
        // The 0.01 videoFLR asserted at the end equals 10 / (990 + 10).
        player.videoDecoderCounters.OooO0oO = 990;
        player.videoDecoderCounters.OooO0o0 = 10;
        o00000_2 video = new o00000_2();
        video.width = 1280;
        video.height = 720;
        video.OooOoO0 = "avc1.64001F";
        ReportDispatcher dispatcher = new ReportDispatcher(player, RuntimeEnvironment.getApplication());
        dispatcher.startReporting(MediaItem.fromUri(Uri.parse(url)));

        AnalyticsListener.EventTime time = new AnalyticsListener.EventTime(0);
        // Each reporter gets its own copy of the sequence; the 2 followed by 3 after the first
        // frame is what both reports count as their one rebuffer.
        for (AnalyticsListener listener : new AnalyticsListener[] {dispatcher.getNormalReporter(), dispatcher.getStuckReporter()}) {
            listener.onDownstreamFormatChanged(time, new MediaLoadData(2, video));
            // Buffering before the first frame is no rebuffer.
            listener.onPlayerStateChanged(time, true, 2);
            listener.onRenderedFirstFrame(time, null);
            listener.onPlayerStateChanged(time, true, 3);
            listener.onPlayerStateChanged(time, true, 2);
            listener.onPlayerStateChanged(time, true, 3);
            // Only the transfer flagged true is counted, so both reports show 4000, not 4500.
            listener.onBytesTransferred(null, null, true, 4000);
            listener.onBytesTransferred(null, null, false, 500);
        }
        // Of the stall's arguments, 300, 11000 and 4 come back as the stall duration, stall
        // position and dropped frames.
        dispatcher.getStuckReporter().onVideoStucked(time, new o000O000_2(5_000, 0, 300, 11_000, 120, 4, 80));

        StuckReport stuck = dispatcher.getStuckReport();
        assertEquals("avc1.64001F", stuck.srcInfo.videoCodecs);
        assertEquals(1280, stuck.srcInfo.width);
        assertEquals(1, stuck.baseInfo.stuckType);
        assertEquals(300, stuck.baseInfo.stuckDurationMs);
        assertEquals(11_000, stuck.baseInfo.stuckPositionMs);
        assertEquals(4, stuck.baseInfo.videoDroppedFrames);
        assertEquals(1, stuck.netInfo.reBufferCount);
        assertEquals(4000, stuck.netInfo.totalBytesTransferred);
        assertEquals(1000, stuck.netInfo.totalCachedBytes);
        // One report per stall.
        assertNull(dispatcher.getStuckReport());

        // finishReport builds the normal report but does not submit it, as isSubmitted shows; its
        // position and duration are the player values set above.
        NormalReport normal = dispatcher.finishReport();
        assertEquals(0.01f, normal.performanceInfo.videoFLR, 0f);
        assertEquals(1, normal.performanceInfo.reBufferingCount);
        assertEquals(12_000, normal.performanceInfo.curPositionMs);
        assertEquals(60_000, normal.srcInfo.mediaDuration);
        assertEquals(720, normal.srcInfo.height);
        assertEquals(4000, normal.netInfo.totalBytesTransferred);
        assertEquals(1000, normal.netInfo.alreadyPreCachedBytes);
        assertFalse(dispatcher.isSubmitted());
    }

    @Test
    public void receivedBytesAreTheAppsOwn() {
        // The device total of 900000 is ignored: TrafficUtil returns the 7000 that the shadow
        // gives for this app's uid.
        ShadowTrafficStats.setTotalRxBytes(900_000);
        assertEquals(7_000, TrafficUtil.getRxBytes(Process.myUid()));
    }
}
