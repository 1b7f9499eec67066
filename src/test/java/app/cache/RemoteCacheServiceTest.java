/*
 * Drives RemoteCacheManagerService through raw binder transactions encoded by ParcelCodec, as a
 * client process would. A Peer binder is registered as listener and logs each callback's code and
 * first arguments. The code-to-event mapping seen here: 1 for start, 2 for progress, 3 for cancel.
 * The second half holds a task behind a higher-priority one and checks that stopping it while it
 * waits cancels it without interrupting the caller or reaching the server.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.cache.impl.CacheTaskImpl;
import app.cache.impl.CacheTaskManager;
import app.cache.remote.RemoteCacheManagerService;
import app.cache.remote.RemoteCacheStub;
import app.common.PriorityTaskManager;
import app.config.Globals;
import app.config.GlobalsTest;
import app.media.MediaItem;
import app.util2.ParcelCodec;
import media.datasource.LocalHttpServer;
import remoteplayer.BaseRemotePlayer;

@RunWith(RobolectricTestRunner.class)
public class RemoteCacheServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The peer process's listener binder: records each event code with its arguments. */
    private static final class Peer extends BaseRemotePlayer {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        Peer() {
            // With a null owner, queryLocalInterface returns nothing, so the service's calls reach
            // handleRemoteCall through transact.
            attachInterface(null, "RemoteCacheListener");
        }

        @Override
        public Object handleRemoteCall(int code, Object... args) {
            // At most four arguments are kept, so a progress event drops its last argument, the
            // variable cost time, and stays comparable as text.
            events.add(code + " " + Arrays.toString(Arrays.copyOf(args, Math.min(args.length, 4))));
            return null;
        }

        String next() throws InterruptedException {
            return events.poll(10, TimeUnit.SECONDS);
        }
    }

    @After
    public void tearDown() {
        GlobalsTest.resetGlobals();
    }

    private static void call(IBinder service, int code, Object... args) throws Exception {
        ParcelCodec.transact(service, "RemoteCacheManagerService", code, args);
    }

    @Test
    public void binderCallsStartAndStopCacheTasks() throws Exception {
        GlobalsTest.initGlobals(GlobalsTest.configWithPreCache(folder.getRoot()).build());
        IBinder service = Robolectric.buildService(RemoteCacheManagerService.class).create().get().onBind(new Intent());
        Peer peer = new Peer();
        // Code 4 hands the peer to the service as the listener for the events checked below.
        call(service, 4, peer, true);
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.files.put("/a.mp4", LocalHttpServer.bytes(50_000));
            server.files.put("/b.mp4", LocalHttpServer.bytes(50_000));
            String a = server.url("/a.mp4");

            // A start with no priority argument.
            call(service, 1, MediaItem.fromUri(Uri.parse(a)), 0L, 4096L);
            assertEquals("1 [" + a + "]", peer.next());
            assertEquals("2 [" + a + ", 4096, 0, 4096]", peer.next());

            // A task held back by a task of higher priority is stopped while it waits.
            PriorityTaskManager gate = Globals.getPriorityTaskManager();
            // Starting a priority-0 task in the gate makes b's priority-1 task wait.
            gate.onStart(0);
            MediaItem b = MediaItem.fromUri(Uri.parse(server.url("/b.mp4")));
            call(service, 1, b, 0L, 4096L, 1);
            assertEquals("1 [" + b + "]", peer.next());
            CacheTaskImpl task = (CacheTaskImpl) ((CacheTaskManager) ((RemoteCacheStub) service).cacheService).findTask(b);
            // Polls until b's worker is blocked in WAITING, so the stop below hits a task that is
            // waiting, not one that is downloading.
            while (task.worker == null || task.worker.getState() != Thread.State.WAITING) {
                Thread.sleep(5);
            }
            call(service, 2, b);
            assertEquals("3 [" + b + "]", peer.next());
            // Thread.interrupted also clears the flag; false shows the stop did not interrupt the
            // calling thread.
            assertFalse(Thread.interrupted());
            gate.onEnd(0);
            // Only a's request reached the server, so the stopped task never fetched b.
            assertEquals(1, server.requests.size());
        }
    }
}
