/*
 * Runs GameActivity under Robolectric and checks what the ad manager puts on screen as the main
 * looper's virtual clock is advanced by idle. Each test starts from freshProcess, opens the game
 * through openGame and then drives time, clicks and direct manager calls. Ads are found by the
 * visible text of their views: find and collect walk the window's view tree for a label prefix,
 * while shown, count and bannersShown build on them. close climbs from an ad's label to the
 * nearest "关闭" view and taps it. Field resets matter because tests share one AdManager instance
 * and static monitor counters.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.core.model.Position;
import com.ht.adsdk.manager.handler.HTHandler;
import com.ht.main.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ad.listener.NativePatchAdListener;
import ad.nativebanner.InterstitialAdManager;
import ad.nativebanner.NativeTempletAdController;
import ad.nativebanner.RewardVideoAdLoader;
import ad.toast.AdErrorToast;
import privacy.PrivacyDialogs;

/** AdManager's jobs while the game (stand-in) runs, on the shipped config. */
@RunWith(RobolectricTestRunner.class)
public class AdOrchestrationTest {
    /**
     * Each label is the leading text of one ad's view. collect matches views whose text begins
     * with it, so the label alone tells which ad is visible.
     */
    private static final String EXPRESS = "模板广告 express-banner-1";
    private static final String NATIVE1 = "自渲染广告 native-banner-1";
    private static final String NATIVE2 = "自渲染广告 native-banner-2";
    private static final String BANNER = "横幅广告 banner-1";
    private static final String INSERT = "插屏广告 insert-1";
    private static final String FULL_VIDEO = "插屏广告 full-video-1";
    private static final String REWARD = "激励视频 reward-1";
    private static final String TEMPLATE = "模板广告 native-1";
    /**
     * This is the single shared instance, so every test sees the fields left by the previous one
     * unless freshProcess resets them.
     */
    private final AdManager ads = AdManager.getInstance();
    /**
     * Set by openGame, and every search starts from this activity's decor view.
     */
    private GameActivity game;

    /** The process's state as at its start: the manager and the monitor outlive a test. */
    @Before
    public void freshProcess() {
        // The rotation queue, its index and the banner timers go back to their start, so the
        // banner tests see EXPRESS first, 5 s after opening.
        ads.adTypeQueue.clear();
        ads.adTypeIndex = 0;
        ads.currentBannerType = AdManager.AdType.NONE;
        ads.bannerIntervalSeconds = 0;
        ads.firstRequest = true;
        ads.lastBannerTick = 0;
        ads.lastRewardTick = 0;
        ads.rewardCoolingDown = false;
        ads.failureCount = 0;
        // fullScreenAdsShown must start at 0 because two tests assert it is 0 after a show and its
        // close.
        HTMonitor.tickCount = 0;
        HTMonitor.insertCounter = 0;
        HTMonitor.currentScene = 0;
        HTMonitor.fullScreenAdsShown.set(0);
        HTMonitor.adShowing = false;
        HTMonitor.lastCloseTime = HTMonitor.lastHideTime = HTMonitor.lastAdEventTime = 0;
        // Banners start enabled with no closes counted, which the banner tests rely on from their
        // first idle.
        AdErrorToast.bannerEnabled = true;
        AdErrorToast.bannerCloseCount = 0;
    }

    @Test
    public void gameActivityGetsFloatingButtonsPreloadedRewardAndDelayedShow() throws Exception {
        // The three floating buttons are matched by their text, "隐私", "客服" and "更多".
        openGame();
        for (String button : new String[]{"隐私", "客服", "更多"}) assertNotNull(shown(button));
        assertTrue(((RewardVideoAdLoader) ads.rewardVideoAd).rewardVideoAd.isReady());
        // The pair of idles pins the delayed reward show to the 20 s mark: absent at 19.9 s,
        // present at 20.0 s.
        idle(19_900);
        assertNull(shown(REWARD));
        idle(100);
        assertNotNull(shown(REWARD));
    }

    @Test
    public void heartbeatRotatesBannersThenCoolsDown() throws Exception {
        openGame();
        String[] rotation = {EXPRESS, NATIVE1, NATIVE2, BANNER};
        // The checks below fall at 5, 35, 65 and 95 s after opening, and exactly one banner is
        // visible at each of them.
        idle(5_000);
        for (int i = 0; i < rotation.length; i++) {
            assertNotNull(rotation[i], shown(rotation[i]));
            assertEquals(rotation[i], 1, bannersShown());
            if (i < 3) idle(30_000);
        }
        // 120 s of banners (each type's interval), then the 30 s cool-down of the config.
        idle(25_000);
        // The timeline runs from 120 s with no banner, to 145 s still cooling down, to 150 s, when
        // the rotation restarts with EXPRESS.
        assertEquals(0, bannersShown());
        idle(25_000);
        assertEquals(0, bannersShown());
        idle(5_000);
        assertNotNull(shown(EXPRESS));
    }

    @Test
    public void sceneZeroShowsItsAdOnlyWhileNoneIsOnScreen() throws Exception {
        // Scene 0 is mapped to combination 4, with no interval between inserts, so only the
        // on-screen check can hold back a second insert.
        AdConfigHolder.insertIntervalSeconds = 0;
        AdConfigHolder.config.getSceneConfig().put("0", 4);
        openGame();
        // Drops message 19, which openGame waits for as the creation's delayed show, so no reward
        // video appears at the 20 s mark.
        HTHandler.getInstance().removeMessages(19);
        idle(5_000);
        assertEquals(1, count(INSERT));
        idle(15_000);
        // The count is still 1 after 20 s, so no second insert is stacked while one is showing.
        assertEquals(1, count(INSERT));
        close(INSERT);
        idle(5_000);
        // After the close a new insert appears within 5 s, and the count is again 1.
        assertEquals(1, count(INSERT));
    }

    @Test
    public void timedInsertsFollowTheIntervalAndEveryThirdIsTheRewardVideo() throws Exception {
        openGame();
        HTHandler.getInstance().removeMessages(19);
        // The interval is measured from the wall-clock present, so the first 60 s idle finds no
        // insert due.
        HTMonitor.lastCloseTime = System.currentTimeMillis();
        for (int round = 1; round <= 3; round++) {
            // The interval is wall-clock time since the last close, which the looper's idling does not move.
            idle(60_000);
            assertNull(shown(INSERT));
            // Moving the last close 60 s back makes the interval look elapsed, and the following 5
            // s idle lets the scheduled check show the ad.
            HTMonitor.lastCloseTime -= 60_000;
            idle(5_000);
            // close asserts that the insert is shown, so rounds 1 and 2 each prove one insert.
            // Round 3's ad is left open for the checks below.
            if (round < 3) close(INSERT);
        }
        assertNull(shown(INSERT));
        assertNotNull(shown(REWARD));
    }

    @Test
    public void typedSceneShowsItsCombinationAndTheFollowUpAfterTheClose() throws Exception {
        openGame();
        // The config's scene "2" is combination 2: the full-screen video, then the interstitial.
        ((EditText) shown("场景")).setText("2");
        shown("场景广告").performClick();
        // Runs the posted show, so the full-screen video is on screen before it is closed.
        idle(0);
        close(FULL_VIDEO);
        // The follow-up insert is absent 700 ms after the close and present at 800 ms.
        idle(700);
        assertNull(shown(INSERT));
        idle(100);
        assertNotNull(shown(INSERT));
        assertNotNull("the router pauses the game", shown("游戏暂停"));
    }

    @Test
    public void followUpWaitsWhileAnotherAdIsOnScreen() throws Exception {
        openGame();
        // Expected to start scene 2's full-screen video; the close of FULL_VIDEO below asserts
        // that it is showing.
        ads.isAdAvailable(2);
        idle(0);
        ads.rewardVideoAd.play(false);
        idle(0);
        close(FULL_VIDEO);
        idle(1_000);
        assertNull(shown(INSERT));
        // The reward video, still open, keeps the follow-up insert from appearing even after 1 s.
        assertNotNull(shown(REWARD));
    }

    @Test
    public void interstitialClickedThenClosedLeavesNoAdCounted() throws Exception {
        openGame();
        ads.insertAd.show();
        idle(0);
        shown(INSERT).performClick();
        // The ad SDK's close of the same show follows its click.
        ((InterstitialAdManager) ads.insertAd).adListener.onAdClose();
        // A click followed by the close of the same show must leave the count at 0.
        assertEquals(0, HTMonitor.fullScreenAdsShown.get());
    }

    @Test
    public void removingTheTemplateAdWhenNoneIsShownCountsNothingOff() throws Exception {
        openGame();
        ads.nativeAd.play();
        idle(0);
        close(TEMPLATE);
        // A second removal after the close must leave the counter at 0 rather than count another
        // ad off.
        ads.nativeAd.hide();
        assertEquals(0, HTMonitor.fullScreenAdsShown.get());
    }

    @Test
    public void patchAdShownAtAnOffsetThenInRewardModeIsCentredWithoutMargins() throws Exception {
        openGame();
        NativeTempletAdController patch = (NativeTempletAdController) ads.gameRewardAd;
        // The first show is placed with 40 px offsets from the top left; the reward-mode show must
        // clear those margins.
        patch.show(new Position("TOP", "LEFT", 40, 40), false);
        idle(0);
        patch.load();
        idle(0);
        patch.showForReward(new NativePatchAdListener());
        idle(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) patch.mINativeTempletAdView.getAdView().getLayoutParams();
        assertEquals(0, params.topMargin);
        assertEquals(0, params.leftMargin);
    }

    @Test
    public void rewardVideoAskedBeforeAnyPreloadLoadsAndPlays() throws Exception {
        // Review mode preloads no reward video.
        openGameInReviewMode();
        com.ht.adsdk.ya.Ads.showRewardVideo(new ArrayList<>());
        idle(0);
        assertNotNull(shown(REWARD));
    }

    @Test
    public void reviewModeShowsARandomAdForTheScene() throws Exception {
        openGameInReviewMode();
        HTHandler.getInstance().removeMessages(19);
        com.ht.adsdk.ya.Ads.triggerScene("4");
        idle(1_000);
        // Exactly one ad of the three possible kinds appears for the scene.
        assertEquals(1, count(INSERT) + count(FULL_VIDEO) + count(TEMPLATE));
    }

    @Test
    public void failuresFallBackByKindAndTheThirdPlaysTheTemplateAd() throws Exception {
        openGame();
        // The fallback chain runs as follows: a failed reward video gives the full-screen video,
        // and a failed full-screen video gives the interstitial.
        ads.handleAdFailure(AdManager.AdFailure.RewardFailed);
        idle(0);
        close(FULL_VIDEO);
        ads.handleAdFailure(AdManager.AdFailure.FullVideoFailed);
        idle(0);
        close(INSERT);
        ads.handleAdFailure(AdManager.AdFailure.InterstitialFailed);
        idle(0);
        // The third failure in a row plays the template ad instead of the reward video.
        assertNull(shown(REWARD));
        assertNotNull(shown(TEMPLATE));
    }

    @Test
    public void floatingButtonsOpenPrivacyServiceAndMoreGames() throws Exception {
        openGame();
        shown("隐私").performClick();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(PrivacyDialogs.TITLE, shadowOf(privacy).getTitle().toString());
        // The privacy dialog shown from the game has no negative button.
        assertEquals(View.GONE, privacy.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        privacy.dismiss();
        shown("客服").performClick();
        assertEquals("联系客服", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();
        shown("更多").performClick();
        assertEquals("游戏中心：更多游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksTheGameCentreAndOnlyItsExitEndsTheProcess() throws Exception {
        openGame();
        game.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        game.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void gameTurnsTheBannerOffAndOn() throws Exception {
        openGame();
        idle(5_000);
        assertNotNull(shown(EXPRESS));
        shown("横幅关").performClick();
        idle(60_000);
        assertEquals(0, bannersShown());
        shown("横幅开").performClick();
        idle(0);
        // Once banners are back on, the rotation continues after EXPRESS, so NATIVE1 appears.
        assertNotNull(shown(NATIVE1));
    }

    @Test
    public void closingBannerOneLeavesBannerTwoAlone() throws Exception {
        openGame();
        ads.nativeBannerAd1.show();
        idle(0);
        ads.nativeBannerAd2.show();
        // closeCurrentBanner is expected to remove only the banner it tracks as current, which is
        // banner 1 here.
        ads.closeCurrentBanner();
        idle(0);
        assertNull(shown(NATIVE1));
        assertNotNull(shown(NATIVE2));
    }

    /**
     * Builds the activity through its full lifecycle, then waits on the real clock, because the
     * creation's work runs on another thread.
     */
    private void openGame() throws InterruptedException {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The creation preloads the reward video and plans the delayed show on a thread of its own.
        for (int i = 0; i < 1000 && !HTHandler.getInstance().hasMessages(19); i++) Thread.sleep(5);
        idle(0);
    }

    private void openGameInReviewMode() throws Exception {
        // The field is private, so reflection sets it, and the receiver is null because the field
        // is static.
        Field review = AdConfigHolder.class.getDeclaredField("reviewMode");
        review.setAccessible(true);
        review.set(null, true);
        openGame();
    }

    private static void idle(long millis) {
        // Advances the main looper's virtual clock and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int bannersShown() {
        // Sums the four banner labels, so an expected value of 1 means exactly one banner is
        // visible.
        return count(EXPRESS) + count(NATIVE1) + count(NATIVE2) + count(BANNER);
    }

    private View shown(String text) {
        List<View> found = find(text);
        // Returns the first match in depth-first order, or null when nothing visible carries the
        // text.
        return found.isEmpty() ? null : found.get(0);
    }

    private int count(String text) {
        return find(text).size();
    }

    /** Taps the close word of the ad that shows the text. */
    private void close(String text) {
        // Fails at once with the label as message when the ad isn't visible.
        View box = shown(text);
        assertNotNull(text, box);
        View word = null;
        // Climbs one parent at a time until an ancestor's visible subtree holds a "关闭" view. That
        // gives the close word nearest to the label.
        while (word == null) {
            box = (View) box.getParent();
            // Each match overwrites word, so the last "关闭" in the subtree is the one tapped.
            for (View view : collect(box, "关闭", new ArrayList<>())) word = view;
        }
        word.performClick();
        // Runs the tasks that the close posts before the caller checks the screen.
        idle(0);
    }

    private List<View> find(String text) {
        return collect(game.getWindow().getDecorView(), text, new ArrayList<>());
    }

    /** The shown views whose text (or description) begins with the given one. */
    private static List<View> collect(View view, String text, List<View> found) {
        // A hidden view's whole subtree is skipped, so ads that are gone but still attached never
        // count.
        if (view.getVisibility() != View.VISIBLE) return found;
        // Text matches by prefix and a content description matches only exactly. A matching view's
        // children are not searched further.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)
                || text.equals(String.valueOf(view.getContentDescription()))) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
        return found;
    }
}
