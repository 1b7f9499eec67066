/*
 * Tests the in-memory request caches made by CacheFactory: loaders from one factory read and write
 * the same store, expiry forces a new fetch, and async loads run on the factory's executor. A
 * fetch counter and an expiry flag make each call to the underlying source visible in the loaded
 * value.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** The in-memory request caches. */
public class CacheTest {

    @Test
    public void loadersShareOneStorePerFactoryAndRefetchWhenExpired() {
        CacheFactory<String> factory = CacheFactory.Companion.createDefault();
        AtomicInteger fetches = new AtomicInteger();
        AtomicBoolean expired = new AtomicBoolean();
        RequestCacheBuilder<String> hosts = factory.listLoader(() -> List.of("fetch" + fetches.incrementAndGet()))
                .setKey("hosts").setExpireAction(expired::get);
        assertEquals(List.of("fetch1"), hosts.load());
        assertEquals(List.of("fetch1"), hosts.load());
        expired.set(true);
        assertEquals(List.of("fetch2"), hosts.load());

        // Same key and same factory, so the list the request cache stored wins over this loader's
        // own db source.
        KeyedLoader<String> fromDb = factory.keyedLoader(() -> List.of("db")).withKey("hosts");
        assertEquals("stored by the request cache", List.of("fetch2"), fromDb.load());
        assertEquals(List.of(), factory.keyedLoader(List::of).withKey("empty").load());
        assertEquals(List.of("q"), factory.queryLoader(() -> List.of("q")).withKey("q").load("ignored"));
    }

    @Test
    public void queryLoaderLoadsTheKeyGivenToLoad() {
        CacheFactory<String> factory = CacheFactory.Companion.createDefault();
        // Without withKey, the key passed to load becomes the store key, as the store lookup of k
        // shows.
        assertEquals(List.of("q"), factory.queryLoader(() -> List.of("q")).load("k"));
        assertEquals(List.of("q"), factory.createStore().get("k"));
    }

    @Test
    public void loadAsyncNamesTheWorkerNotTheCaller() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        String[] worker = new String[1];
        CacheFactory<String> factory = CacheFactory.Companion.createWithExecutor(executor);
        String caller = Thread.currentThread().getName();
        factory.listLoader(() -> {
            worker[0] = Thread.currentThread().getName();
            return List.of("a");
        }).setKey("k").loadAsync();
        // Shutting down and awaiting makes sure the queued load has finished before the asserts
        // run.
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        assertEquals(caller, Thread.currentThread().getName());
        // The worker thread takes its name from the cache, and the caller's name stays unchanged.
        assertEquals("1HeyUnionCacheasync", worker[0]);
        assertNotEquals(caller, worker[0]);
        assertEquals(List.of("a"), factory.createStore().get("k"));
    }
}
