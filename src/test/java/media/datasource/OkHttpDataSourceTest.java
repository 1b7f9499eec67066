/*
 * Runs OkHttp-based sources against a LocalHttpServer and checks the exact requests the server
 * logs. In the first test it also checks the listener callbacks, in order. The cases are a ranged
 * read through a redirect that a second source skips by way of a redirect cache, and reopening one
 * source for another URL after a redirected read. The last case is a large read that must arrive
 * as ranged requests of at most 1,048,576 bytes.
 */
package media.datasource;

import static media.datasource.LocalHttpServer.bytes;
import static media.datasource.LocalHttpServer.readToEnd;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;
import com.oplus.tbl.exoplayer2.upstream.cache.SimpleCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import precache.PreCacheEvictor;

@RunWith(RobolectricTestRunner.class)
public class OkHttpDataSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records the callbacks of an OkHttpDataSourceListener. */
    static final class Events implements OkHttpDataSourceListener {
        /**
         * Entries in callback order; the first test compares the whole list.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onRequestSent(OkHttpDataSource source, int requestCount, String requestUrl) {
            events.add("sent " + requestCount);
        }

        @Override
        public void onRedirected(OkHttpDataSource source, int redirectCount, String... redirectedUrl) {
            // Only the paths of the old and new URL are kept, so the entry does not depend on the
            // server's port.
            events.add("redirected " + redirectCount + " " + Uri.parse(redirectedUrl[0]).getPath() + " " + Uri.parse(redirectedUrl[1]).getPath());
        }

        @Override
        public void onBytesDiscarded(OkHttpDataSource source, long bytesDiscarded, boolean isDiscarded) {
            events.add("discarded " + bytesDiscarded);
        }

        @Override
        public void onTransferEnd(OkHttpDataSource source, boolean isTransferEnd) {
            events.add("end " + isTransferEnd);
        }

        @Override
        public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork, int type) {
        }

        @Override
        public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            // Path only, for the same port-independence reason.
            events.add("start " + dataSpec.OooO00o.getPath());
        }

        @Override
        public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        }

        @Override
        public void onTransferFinalized(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        }
    }

    @Test
    public void readsRangeOfRedirectedUrlAndKeepsTheRedirect() throws Exception {
        byte[] media = bytes(50_000);
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.files.put("/media.bin", media);
            server.redirects.put("/old", "/media.bin");
            // A real SimpleCache in a temporary folder, given as the factory's last argument; it
            // is the state the two sources share besides the factory.
            SimpleCache redirectCache = new SimpleCache(tmp.newFolder(), new PreCacheEvictor(1 << 20));
            Events listener = new Events();
            OkHttpDataSourceFactory factory =
                    new OkHttpDataSourceFactory(new OkHttpClient(), "test", listener, null, true, false, redirectCache);
            // Targets the old URL from byte 1000 on, matching the "bytes=1000-" the server logs;
            // open must report 49,000, the 50,000-byte body minus 1000.
            DataSpec spec = new DataSpec.Builder().OooO0OO(Uri.parse(server.url("/old"))).OooOO0("media").OooO(1000).OooO0oO();
            byte[] expected = Arrays.copyOfRange(media, 1000, media.length);

            // Two sources from one factory, each opened, drained and closed before the next.
            for (int i = 0; i < 2; i++) {
                DataSource source = factory.OooO00o();
                assertEquals(expected.length, source.open(spec));
                assertArrayEquals(expected, readToEnd(source));
                source.close();
            }

            // The second source goes to the redirect's target without asking the old URL again.
            assertEquals(Arrays.asList("/old bytes=1000-", "/media.bin bytes=1000-", "/media.bin bytes=1000-"), server.requests);
            // In pass one, a single request is sent and starts at /old with no redirect event, as
            // OkHttp follows the 302 itself. Pass two has no "sent" entry, a redirect event from
            // /old to /media.bin, and a start at the target. Each pass opens with "end false" and
            // ends with "end true".
            assertEquals(Arrays.asList("end false", "sent 1", "start /old", "end true",
                    "end false", "redirected 1 /old /media.bin", "start /media.bin", "end true"), listener.events);
        }
    }

    @Test
    public void reopenedForAnotherUrlReadsThatUrlNotTheEarlierRedirect() throws Exception {
        byte[] other = bytes(3_000);
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.files.put("/media.bin", bytes(5_000));
            server.files.put("/other.bin", other);
            server.redirects.put("/old", "/media.bin");
            DataSource source = new OkHttpDataSourceFactory(new OkHttpClient(), "test", null, null, true, false, null).OooO00o();
            source.open(new DataSpec.Builder().OooO0OO(Uri.parse(server.url("/old"))).OooO0oO());
            readToEnd(source);
            source.close();

            assertEquals(other.length, source.open(new DataSpec.Builder().OooO0OO(Uri.parse(server.url("/other.bin"))).OooO0oO()));
            assertArrayEquals(other, readToEnd(source));
            source.close();
        }
    }

    @Test
    public void subrangeModeReadsInRequestsOfAtMostOneMebibyte() throws Exception {
        byte[] media = bytes(1_500_000);
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.files.put("/big.bin", media);
            // Only the sixth argument is true; the 1,500,000-byte body must still come back whole.
            DataSource source = new OkHttpDataSourceFactory(new OkHttpClient(), "test", null, null, false, true, null).OooO00o();

            assertEquals(media.length, source.open(new DataSpec.Builder().OooO0OO(Uri.parse(server.url("/big.bin"))).OooO0oO()));
            assertArrayEquals(media, readToEnd(source));
            source.close();

            // The first request has no Range header. Then 0-1048575 covers 1,048,576 bytes and
            // 1048576-1499999 the remaining 451,424, so no request asks for more than 1 MiB.
            assertEquals(Arrays.asList("/big.bin null", "/big.bin bytes=0-1048575", "/big.bin bytes=1048576-1499999"), server.requests);
        }
    }
}
