/*
 * Checks that CacheTaskManager pre-caches the start of a media file served by a local HTTP server
 * and reports start and progress events to its listener. It also checks that a second request for
 * the same range is served from the shared cache without any new HTTP request. Globals is set up
 * fresh from a pre-cache config and reset after the test.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.oplus.tbl.exoplayer2.upstream.cache.Cache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.cache.impl.CacheTaskManager;
import app.cache.task.CacheListener;
import app.config.Globals;
import app.config.GlobalsTest;
import app.media.MediaItem;
import media.datasource.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class CacheTaskManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records the listener's events as text. */
    public static final class Events implements CacheListener {
        /**
         * Events may arrive off the test thread, so they go into a blocking queue. next waits up
         * to 10 s and returns null on timeout, which then fails the equality check.
         */
        public final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        public String next() throws InterruptedException {
            return queue.poll(10, TimeUnit.SECONDS);
        }

        @Override
        public void onStart(MediaItem source) {
            queue.add("start");
        }

        @Override
        public void onProgress(MediaItem source, long contentLength, long bytesCached, long newlyCached, long costMillis) {
            // The text holds the content length, the bytes already cached and the bytes newly
            // cached; the cost time is left out.
            queue.add("progress " + contentLength + " " + bytesCached + " " + newlyCached);
        }

        @Override
        public void onError(MediaItem source, int errorCode, String msg) {
            queue.add("error " + msg);
        }

        @Override
        public void onCancel(MediaItem source) {
            queue.add("cancel");
        }
    }

    @After
    public void tearDown() {
        GlobalsTest.resetGlobals();
    }

    @Test
    public void preCachesTheStartOfAFileOnce() throws Exception {
        GlobalsTest.initGlobals(GlobalsTest.configWithPreCache(folder.getRoot()).build());
        try (LocalHttpServer server = new LocalHttpServer()) {
            byte[] body = LocalHttpServer.bytes(300_000);
            server.files.put("/v.mp4", body);
            String url = server.url("/v.mp4");
            CacheTaskManager manager = new CacheTaskManager(RuntimeEnvironment.getApplication());
            Events events = new Events();
            manager.addListener(events);

            // The first progress should report 65536 bytes to cache, 0 already cached and 65536
            // newly cached.
            manager.onProgress(MediaItem.fromUri(Uri.parse(url)), 0, 65536, 1);

            assertEquals("start", events.next());
            assertEquals("progress 65536 0 65536", events.next());
            Cache cache = Globals.getOrCreateCache();
            assertEquals(65536, cache.OooO0OO(url, 0, -1));
            assertArrayEquals(Arrays.copyOf(body, 65536), Files.readAllBytes(cache.getSpan(url, 0).file.toPath()));
            // The server saw a single range request covering bytes 0 to 65535, exactly the 65536
            // bytes that were cached.
            assertEquals("[/v.mp4 bytes=0-65535]", server.requests.toString());

            // Once the task has ended, the same start finds the bytes in the cache and asks nothing.
            while (!manager.tasks.isEmpty()) {
                Thread.sleep(10);
            }
            manager.onProgress(MediaItem.fromUri(Uri.parse(url)), 0, 65536, 1);
            assertEquals("start", events.next());
            // bytesCached is now 65536, so the whole range was found in the cache. The request
            // count staying at 1 shows nothing was downloaded.
            assertEquals("progress 65536 65536 65536", events.next());
            assertEquals(1, server.requests.size());
        }
    }
}
