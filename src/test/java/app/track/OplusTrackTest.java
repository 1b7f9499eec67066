/*
 * Exercises OplusTrack's setup, event tracking into the statistics content provider, the fallback
 * to a legacy recorder when that provider is absent, and how the session id survives time in the
 * background. The session, lifecycle tracker and recorder delegate are process-wide singletons, so
 * setUp puts them back to a blank state before each test. Tracked events are written on
 * WorkThread, so tests wait for it before reading provider rows or logs.
 */
package app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.oplus.statistics.OTrackConfig;
import com.oplus.statistics.StatisticsProvider;
import com.oplus.statistics.strategy.WorkThread;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.session.ActivityLifecycleTracker;
import app.session.AppSession;
import app.session.EventRecorderDelegate;
import app.session.LegacyEventRecorder;
import app.util.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class OplusTrackTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singletons outlive Robolectric's application of each test, which HTApplication may
        // already have registered the tracker on; the tests register it once themselves.
        app.unregisterActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
        // The registered flag is cleared along with the unregister so that init can register the
        // tracker again; the count, delegate, session id and exit time would otherwise carry over.
        ActivityLifecycleTracker.getInstance().registered = false;
        ActivityLifecycleTracker.getInstance().startedCount = 0;
        EventRecorderDelegate.getInstance().delegate = null;
        AppSession.getInstance().sessionId = null;
        AppSession.getInstance().exitTime = 0L;
    }

    private static void awaitWorkThread() throws InterruptedException {
        // Queues a countdown on WorkThread and waits up to 10 seconds; the tests rely on it
        // running after the tasks that the earlier track calls queued.
        CountDownLatch done = new CountDownLatch(1);
        WorkThread.OooO0Oo(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void initKeepsAppCodeAndFollowsActivities() {
        // The code 30001 given here is what AppInfo returns afterwards, and this config turns on
        // the logger debug flag checked below.
        OplusTrack.initInternal(app, "30001", new OTrackConfig(1));

        assertEquals("30001", AppInfo.getAppId(app));
        assertTrue(o00OOO0.Logger.debug);
        // Starting one activity raises startedCount to 1, which shows that init registered the
        // lifecycle tracker.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, ActivityLifecycleTracker.getInstance().startedCount);
    }

    @Test
    public void tracksIntoProviderWithSessionIdUntilTheRateRefuses() throws Exception {
        Robolectric.setupContentProvider(StatisticsProvider.class, "com.oplus.statistics.provider");
        OplusTrack.init(app, null);

        // 120 tracks with the same app id, tag and event are all accepted; the 121st is refused.
        for (int i = 0; i < 120; i++) {
            assertTrue(OplusTrack.track(app, "20001", "page", "open", Collections.singletonMap("n", "" + i)));
        }
        assertFalse(OplusTrack.track(app, "20001", "page", "open", null));
        // The limit is per app id, tag and event.
        assertTrue(OplusTrack.track(app, "20001", "page", "close", null));
        awaitWorkThread();

        Cursor rows = app.getContentResolver().query(
                Uri.parse("content://com.oplus.statistics.provider/track_event"), null, null, null, null);
        // The 120 accepted events plus the close event make 121 rows; the refused event is not
        // stored.
        assertEquals(121, rows.getCount());
        rows.moveToFirst();
        String sessionId = AppSession.getInstance().getSessionId(app);
        // The first row carries the current session id, the app id as a number, and the first
        // event's map, where n is 0.
        assertEquals(sessionId, rows.getString(rows.getColumnIndexOrThrow("statSId")));
        assertEquals(20001, rows.getInt(rows.getColumnIndexOrThrow("appId")));
        assertEquals(1006, rows.getInt(rows.getColumnIndexOrThrow("dataType")));
        assertEquals("0", new JSONObject(rows.getString(rows.getColumnIndexOrThrow("logMap"))).getString("n"));
        rows.close();
    }

    @Test
    public void withNoStoredCodeEventsCarryTheManifestsAppCode() throws Exception {
        Robolectric.setupContentProvider(StatisticsProvider.class, "com.oplus.statistics.provider");
        // An empty app code is stored first and init then runs as the app runs it; the row below
        // carries the code from the manifest instead.
        OplusTrack.initInternal(app, "", null);
        // As HTApplication calls it.
        OplusTrack.init(app, null);

        assertTrue(OplusTrack.track(app, "", "page", "open", null));
        awaitWorkThread();
        Cursor rows = app.getContentResolver().query(
                Uri.parse("content://com.oplus.statistics.provider/track_event"), null, null, null, null);
        rows.moveToFirst();
        assertEquals("ht-track-1", rows.getString(rows.getColumnIndexOrThrow("appIdStr")));
        rows.close();
    }

    @Test
    public void withoutProviderEventsGoToLegacyRecorderAndTheAndroidLog() throws Exception {
        // No provider is set up here, so the delegate falls back to LegacyEventRecorder, which
        // writes to the Android log.
        assertTrue(OplusTrack.track(app, "20002", "page", "open", null));
        awaitWorkThread();
        assertTrue(EventRecorderDelegate.getInstance().delegate instanceof LegacyEventRecorder);
        assertFalse(ShadowLog.getLogsForTag("LegacyEventRecorder").isEmpty());
    }

    @Test
    public void sessionIdIsKeptWithin30sInBackgroundAndRenewedAfterButNotOnAPause() {
        OplusTrack.init(app, null);
        AppSession session = AppSession.getInstance();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        String first = session.getSessionId(app);

        activity.pause().stop();
        // exitTime is moved back instead of waiting: 5 seconds in the background keeps the id,
        // while 31 seconds renews it.
        session.exitTime -= 5_000;
        activity.restart().resume();
        assertEquals(first, session.getSessionId(app));

        activity.pause().stop();
        session.exitTime -= 31_000;
        activity.restart().resume();
        String second = session.getSessionId(app);
        assertNotEquals(first, second);

        // A pause and resume without a stop is no return from the background.
        session.exitTime -= 31_000;
        activity.pause().resume();
        assertEquals(second, session.getSessionId(app));
    }
}
