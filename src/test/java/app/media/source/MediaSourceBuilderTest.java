/*
 * Checks which MediaSource buildMediaSource returns for an item: progressive for a plain file,
 * clipped and looped when start, duration and type are set, progressive with FLV settings for an
 * http-flv container, and a NullPointerException for HLS when no HLS factory is found. It also
 * checks the extractor order for an .mp4 URI. Globals are set up before each test and reset after
 * it.
 */
package app.media.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.oplus.tbl.exoplayer2.extractor.Extractor;
import com.oplus.tbl.exoplayer2.extractor.flv.FlvExtractor;
import com.oplus.tbl.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.oplus.tbl.exoplayer2.extractor.mp4.Mp4Extractor;
import com.oplus.tbl.exoplayer2.extractor.ts.TsExtractor;
import com.oplus.tbl.exoplayer2.source.ClippingMediaSource;
import com.oplus.tbl.exoplayer2.source.LoopingMediaSource;
import com.oplus.tbl.exoplayer2.source.MediaSource;
import com.oplus.tbl.exoplayer2.source.ProgressiveMediaSource;
import com.oplus.tbl.exoplayer2.upstream.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.config.GlobalsTest;
import app.extractor.DefaultExtractorsFactory;
import app.media.MediaItem;
import media.datasource.OkHttpDataSourceFactory;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class MediaSourceBuilderTest {

    private final DataSource.Factory factory = new OkHttpDataSourceFactory(new OkHttpClient(), "test", null, null, false, false, null);

    @Before
    public void setUp() {
        GlobalsTest.initGlobals(null);
    }

    @After
    public void tearDown() {
        GlobalsTest.resetGlobals();
    }

    private MediaSource build(MediaItem.Builder builder) {
        // The last two arguments go to the builder; 600 reappears as the TsExtractor
        // timestampSearchBytes below.
        return MediaSourceBuilder.buildMediaSource(factory, builder.build(), 0, 600);
    }

    @Test
    public void picksTheSourceKindForTheItem() {
        MediaItem.Builder builder = new MediaItem.Builder(Uri.parse("https://h/v.mp4"));
        assertTrue(build(builder) instanceof ProgressiveMediaSource);

        // Start 2000 ms and duration 8000 ms become a clip from 2,000,000 µs to 8,000,000 µs, so
        // the end equals the duration rather than start plus duration. Type 3 becomes a loop count
        // of 3 wrapped around the clip.
        builder.startPosition = 2000;
        builder.duration = 8000;
        builder.type = 3;
        LoopingMediaSource looping = (LoopingMediaSource) build(builder);
        assertEquals(3, looping.loopCount);
        ClippingMediaSource clipping = (ClippingMediaSource) looping.mediaSource;
        assertEquals(2_000_000, clipping.startPositionUs);
        assertEquals(8_000_000, clipping.endPositionUs);
        assertTrue(clipping.mediaSource instanceof ProgressiveMediaSource);

        MediaItem.Builder flv = new MediaItem.Builder(Uri.parse("https://h/live"));
        flv.container = "http-flv";
        ProgressiveMediaSource flvSource = (ProgressiveMediaSource) build(flv);
        // http-flv sets the loading check interval to 100 × 1024 = 102,400 bytes and flvFlags to 1
        // on the extractor factory.
        assertEquals(100 * 1024, flvSource.continueLoadingCheckIntervalBytes);
        assertEquals(1, ((DefaultExtractorsFactory) flvSource.extractorsFactory).flvFlags);

        // No HLS module is in this build, so the reflective HLS factory finds nothing.
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> build(new MediaItem.Builder(Uri.parse("https://h/live.m3u8"))));
        assertEquals("No suitable media source found for hls content type.", e.getMessage());
    }

    @Test
    public void progressiveSourceTriesTheInferredExtractorsFirst() {
        Uri uri = Uri.parse("https://h/clip.mp4");
        ProgressiveMediaSource source = (ProgressiveMediaSource) build(new MediaItem.Builder(uri));

        // For clip.mp4 the inferred MP4 extractors come first, fragmented before plain, then FLV.
        // Any TsExtractor among the rest carries flags 8 and the 600-byte timestamp search passed
        // to buildMediaSource.
        Extractor[] extractors = source.extractorsFactory.createExtractors(uri, Collections.emptyMap());

        assertTrue(extractors[0] instanceof FragmentedMp4Extractor);
        assertTrue(extractors[1] instanceof Mp4Extractor);
        assertTrue(extractors[2] instanceof FlvExtractor);
        for (Extractor extractor : extractors) {
            if (extractor instanceof TsExtractor) {
                assertEquals(8, ((TsExtractor) extractor).flags);
                assertEquals(600, ((TsExtractor) extractor).timestampSearchBytes);
            }
        }
    }
}
