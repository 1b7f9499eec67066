/*
 * Tests Globals, which keeps the first init of the process in static state. Getters must throw
 * before init, and a first init must apply every part of its config while later inits are ignored.
 * The static helpers are shared with the media tests: configWithPreCache gives them a base config,
 * initGlobals a clean init, and resetGlobals the teardown. Each test starts from a reset.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oplus.tbl.exoplayer2.upstream.cache.SimpleCache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.LogPrinter;
import app.log.Logger;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A config with the pre-cache on in cacheDir; the tests of the media parts start from it. */
    public static SdkConfig.Builder configWithPreCache(File cacheDir) {
        SdkConfig.Builder builder = new SdkConfig.Builder(RuntimeEnvironment.getApplication());
        builder.cacheConfigBuilder.preCacheEnable = true;
        builder.cacheConfigBuilder.preCacheDirPath = cacheDir.getPath();
        return builder;
    }

    /** Globals keeps the first init of the process; tests start each from a clean one. */
    public static void initGlobals(SdkConfig config) {
        resetGlobals();
        Globals.init(RuntimeEnvironment.getApplication(), config);
    }

    public static void resetGlobals() {
        // Clears the cache, the config, the init flag and the log printers, so the next init is
        // treated as the first.
        Globals.cache = null;
        Globals.config = null;
        Globals.initialized.set(false);
        Logger.clearPrinters();
    }

    @After
    public void tearDown() {
        resetGlobals();
    }

    @Test
    public void gettersThrowBeforeInit() {
        resetGlobals();
        assertThrows(IllegalStateException.class, Globals::getUserAgent);
    }

    @Test
    public void initAppliesTheConfigOnce() {
        List<String> lines = new ArrayList<>();
        SdkConfig.Builder builder = configWithPreCache(folder.getRoot());
        // The recording printer proves that Logger output goes through the printers given in the
        // config.
        builder.sources.add(new LogPrinter() {
            @Override
            public int println(int level, String tag, String msg) {
                lines.add(tag + " " + msg);
                return 0;
            }

            @Override
            public boolean isLoggable(int level) {
                return true;
            }
        });
        builder.setUserAgent("agent");
        builder.setVerbose(true);
        builder.httpConfigBuilder.userAgent = "http-agent";
        builder.dnsConfigBuilder.flagOne = true;
        builder.analyticsConfigBuilder.loadControlEnable = true;
        builder.analyticsConfigBuilder.minBufferMs = 20_000;
        initGlobals(builder.build());
        Context other = RuntimeEnvironment.getApplication();
        // A second init with a default config must change nothing; the checks below still see the
        // first config.
        Globals.init(other, new SdkConfig.Builder(other).build());

        Logger.debug("T", "through the config's printer");
        assertEquals("T through the config's printer", lines.get(lines.size() - 1));
        // getUserAgent gives the HTTP config's agent, while getConfigUserAgent gives the one set
        // on the builder.
        assertEquals("http-agent", Globals.getUserAgent());
        assertEquals("agent", Globals.getConfigUserAgent());
        assertTrue(Globals.isOkhttpEnabled());
        assertTrue(Globals.getHttpClientFactory() instanceof OkHttpClient);
        assertTrue(Globals.isStuckReportEnabled() && !Globals.isNormalReportEnabled());
        assertTrue(Globals.isLoadControlEnabled());
        assertEquals(20_000, Globals.getMinBufferMs());
        assertNotNull(Globals.getPriorityTaskManager());
        SimpleCache cache = (SimpleCache) Globals.getOrCreateCache();
        // Each call returns the same cache object rather than opening a new one.
        assertSame(cache, Globals.getOrCreateCache());
        // The cache holds the lock on the config's pre-cache folder, so this one instance owns the
        // directory.
        assertTrue(SimpleCache.isCacheFolderLocked(folder.getRoot()));
    }
}
