/*
 * Drives the launcher activity through its start-up paths under Robolectric: first launch with the
 * consent dialog and data unzip, later launches with saved prefs, a failed unzip, a retried ad
 * init, a hot start from the game, and the age notice. Each test builds the activity, steps the
 * main looper by hand, and checks prefs, visible views and the next started activity. Since the
 * unzip runs on a worker thread, tests poll with await, which sleeps and idles the main looper in
 * turns. Prefs persist in Robolectric's application, so a test seeds them before building the
 * activity to pick its path.
 */
package com.ht.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ht.adsdk.core.R;
import com.ht.main.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ad.util.PrefsUtil;
import privacy.PrivacyPolicyHelper;

/** The launcher's jobs: first and later launch, hot start, the age notice, and what fails on the way. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    /**
     * Text the test splash ad view shows; shows searches the window's view tree for it to tell
     * whether a splash ad is on screen.
     */
    private static final String SPLASH_AD = "开屏广告 splash-1";
    /**
     * Shared application context, used for prefs and started-activity checks that must not depend
     * on a particular activity instance.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchAgreesUnzipsShowsSplashThenStartsGame() throws Exception {
        HTMainActivity activity = Robolectric.buildActivity(HTMainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The unzip's progress shows once message 21 is handled, before the worker's answer.
        for (int i = 0; i < 10 && activity.progressContainer.getVisibility() != View.VISIBLE; i++) {
            // One task at a time, so the loop stops as soon as the progress is visible rather than
            // idling through to the unzip's end, when it is hidden again.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, activity.progressContainer.getVisibility());
        assertTrue(PrefsUtil.isPrivacyAgreed(activity));
        // The flag is set only after the worker's unzip succeeds, so this also waits for the file
        // check below.
        await(() -> PrefsUtil.isDataUnzipped(app));
        assertTrue(new File(activity.getFilesDir(), "data/level1.txt").exists());
        // Progress is hidden again once the unzip is done and the splash shows.
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
        assertTrue(shows(activity, SPLASH_AD));

        // Five seconds of looper time lets the splash run out; the launcher then starts the game
        // and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(GameActivity.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingConsentClosesTheApp() {
        HTMainActivity activity = Robolectric.buildActivity(HTMainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the dialog's negative handling, which finishes the launcher without saving
        // consent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(PrefsUtil.isPrivacyAgreed(app));
        assertFalse(shows(activity, SPLASH_AD));
    }

    @Test
    public void laterLaunchGoesStraightToSplashAndGame() {
        // Both flags preset stand for an earlier completed launch: no dialog and no unzip.
        PrefsUtil.putBoolean(app, "KEY_PRIVACY", true);
        PrefsUtil.putBoolean(app, "KEY_UNZIP_DATA", true);
        HTMainActivity activity = Robolectric.buildActivity(HTMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
        assertTrue(shows(activity, SPLASH_AD));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(GameActivity.class.getName(), nextStarted());
    }

    @Test
    public void laterLaunchWithDataStillPackedAsksForStorageThenUnzips() throws Exception {
        PrefsUtil.putBoolean(app, "KEY_PRIVACY", true);
        HTMainActivity activity = Robolectric.buildActivity(HTMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With consent but no unzip flag, the launcher asks for a permission first, under request
        // code 100, and holds the splash back.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertFalse(shows(activity, SPLASH_AD));
        // The config's mode (2, the app's own files) unzips whatever the answer.
        activity.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        await(() -> PrefsUtil.isDataUnzipped(app));
        assertTrue(shows(activity, SPLASH_AD));
    }

    @Test
    public void failedUnzipEndsInToastAndNoGame() throws Exception {
        // A file where the data's folder must go: the archive cannot be unpacked.
        assertTrue(new File(app.getFilesDir(), "data").createNewFile());
        HTMainActivity activity = Robolectric.buildActivity(HTMainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure reaches the main thread as a toast, so polling waits for the first toast.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("初始化失败，请重新打开游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsUtil.isDataUnzipped(app));
        // Ten seconds of looper time shows that after the failure neither a splash nor the game
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(shows(activity, SPLASH_AD));
        assertNull(nextStarted());
    }

    @Test
    public void failedAdInitIsRetriedAfterTenSeconds() {
        PrefsUtil.putBoolean(app, "KEY_UNZIP_DATA", true);
        // Before consent nothing starts the ad SDK, so the only init is the retry.
        HTMainActivity activity = Robolectric.buildActivity(HTMainActivity.class).setup().get();
        // Calls the init listener's failure path directly, as the ad SDK would on a failed init.
        new InitListener(activity, false).onFailed("appId is empty");
        // At 9.9 s the retry has not yet fired; the next 100 ms reaches the 10 s delay and the
        // splash appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertFalse(shows(activity, SPLASH_AD));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shows(activity, SPLASH_AD));
    }

    @Test
    public void hotStartShowsSplashOverTheGameNotOverTheLauncher() {
        PrefsUtil.putBoolean(app, "KEY_PRIVACY", true);
        PrefsUtil.putBoolean(app, "KEY_UNZIP_DATA", true);
        ActivityController<HTMainActivity> launcher = Robolectric.buildActivity(HTMainActivity.class).setup();
        // Stopping and restarting the launcher itself must not start a separate splash.
        launcher.pause().stop();
        launcher.restart().resume();
        assertNull(nextStarted());

        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        launcher.pause().stop().destroy();
        game.pause().stop();
        // Stopping the game only marks the app as backgrounded; nothing is started yet.
        assertNull(nextStarted());
        // Coming back to the foreground starts the splash activity on top of the game, since the
        // launcher is already destroyed.
        game.restart().resume();
        Intent intent = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(HTSplashActivity.class.getName(), intent.getComponent().getClassName());

        // The splash is built from the very intent the hot start sent, so its extras reach it.
        HTSplashActivity splash = Robolectric.buildActivity(HTSplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(splash, SPLASH_AD));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After its five seconds the hot-start splash simply finishes, returning to the game
        // below, rather than starting a new game.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void privacyIconOpensTheAgeNotice() {
        PrefsUtil.putBoolean(app, "KEY_PRIVACY", true);
        HTMainActivity activity = Robolectric.buildActivity(HTMainActivity.class).setup().get();
        // Only consent is preset, so this test does not depend on the unzip step.
        activity.findViewById(R.id.privacy_sltx).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Compares against the helper's title constant so the test follows any wording change.
        assertEquals(PrivacyPolicyHelper.TITLE, shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
    }

    /** Lets the main thread run until done holds (the unzip runs on a worker thread). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, then returns even if done is still
        // false, leaving the caller's assertion to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String nextStarted() {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
        // the next start, and null means nothing more was started.
        Intent intent = shadowOf((android.app.Application) app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree; contentEquals compares by characters, so styled or
     * non-String text also matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
