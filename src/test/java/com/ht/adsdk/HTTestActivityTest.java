/*
 * Before each test, openTestScreen opens HTTestActivity, waits in real time until the preload has
 * queued its message on HTHandler, and installs a game controller that records the reward result.
 * A test then taps a button or calls Ads directly, and checks the outcome in three places:
 * AdReporter log lines through assertReported, the ad's text in the window's view tree, and the
 * recorded reward values. Time passes only when idle advances the main looper, so the 5000 ms a
 * reward needs cost no real time. close() finds an ad by its text, climbs to the nearest ancestor
 * holding a 关闭 word, taps that word and checks that the ad is gone.
 */
package com.ht.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.heytap.msp.mobad.api.params.MediaView;
import com.ht.adsdk.core.R;
import com.ht.adsdk.manager.handler.HTHandler;
import com.ht.adsdk.ya.Ads;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import ad.report.AdReporter;
import ad.toast.AdErrorToast;

/** The test screen's buttons, each through AdManager, its controller and the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HTTestActivityTest {
    private HTTestActivity activity;
    /**
     * Stays null until the controller hears a reward result.
     */
    private Boolean rewardComplete;
    private ArrayList<?> rewardArgs;

    @Before
    public void openTestScreen() throws InterruptedException {
        activity = Robolectric.buildActivity(HTTestActivity.class).setup().get();
        // The activity's creation preloads the reward video on a thread of its own, which ends by planning the delayed show.
        while (!HTHandler.getInstance().hasMessages(19)) Thread.sleep(5);
        // idle(0) runs only the main-looper work that is due now, without moving the clock.
        idle(0);
        Ads.setGameController(new Ads.GameController() {
            public void pause() { }

            public void resume() { }

            public void newReward(int type) { }

            public void rewardVideoResult(boolean complete, ArrayList<?> args) {
                rewardComplete = complete;
                rewardArgs = args;
            }
        });
    }

    @After
    public void dropGame() {
        // The controller is static, so it is cleared to keep it out of the next test.
        Ads.setGameController(null);
    }

    @Test
    public void but1PlaysRewardVideoAndTheGameGetsItsReward() {
        tap(R.id.but1);
        assertReported("show REWARD_VIDEO reward-1 ecpm=1.0 price=0.0 CNY");
        // 5000 ms of looper time pass before close, so the video counts as watched: the result is
        // complete, with empty arguments.
        idle(5000);
        close("激励视频 reward-1\n看满 5 秒可得奖励");
        assertEquals(true, rewardComplete);
        assertEquals(new ArrayList<>(), rewardArgs);
    }

    @Test
    public void rewardVideoClosedBeforeItsEndIsAFailureWithTheGamesArguments() {
        ArrayList<String> args = new ArrayList<>(Arrays.asList("coins", "100"));
        Ads.showRewardVideo(args);
        // Closed after only 1000 ms, so the result is a failure, and the game's own arguments come
        // back.
        idle(1000);
        close("激励视频 reward-1\n看满 5 秒可得奖励");
        assertEquals(false, rewardComplete);
        assertEquals(args, rewardArgs);
    }

    @Test
    public void chapinShowsInterstitial() {
        tap(R.id.chapin);
        close("插屏广告 insert-1");
        assertReported("show INSERT insert-1 ecpm=0.0 price=1.0 CNY");
    }

    @Test
    public void quanpingShowsFullScreenVideo() {
        tap(R.id.quanping);
        // The full-screen video shows under the same 插屏广告 label that the interstitial uses.
        close("插屏广告 full-video-1");
        assertReported("show FULL_VIDEO full-video-1 ecpm=0.0 price=1.0 CNY");
    }

    @Test
    public void zxr1ShowsSelfRenderedBannerWithItsVideo() {
        showsSelfRenderedBanner(R.id.zxr1, "native-banner-1", "NATIVE_BANNER");
    }

    @Test
    public void zxr2ShowsSecondSelfRenderedBanner() {
        showsSelfRenderedBanner(R.id.zxr2, "native-banner-2", "NATIVE_BANNER2");
    }

    @Test
    public void bobanShowsBannerWhoseClickIsABannerClickAndJzmbHidesIt() {
        tap(R.id.boban);
        assertReported("show BANNER banner-1 ecpm=1.0 price=0.0 CNY");
        // Tapping the banner is reported as a click and removes the banner.
        shown("横幅广告 banner-1").performClick();
        idle(0);
        assertReported("click BANNER banner-1 ecpm=1.0 price=0.0 CNY");
        assertNull(find(decor(), "横幅广告 banner-1"));

        // Shows the banner again so that jzmb has something to hide.
        tap(R.id.boban);
        shown("横幅广告 banner-1");
        tap(R.id.jzmb);
        assertNull(find(decor(), "横幅广告 banner-1"));
    }

    @Test
    public void cjggShowsTheAdsOfTheTypedScene() {
        // Scene "1" of the config is ad type 4, the interstitial.
        ((EditText) activity.findViewById(R.id.cjgg_et)).setText("1");
        tap(R.id.cjgg);
        close("插屏广告 insert-1");
    }

    @Test
    public void emptyOrUnknownSceneShowsNothing() {
        // Counts the decor's direct children; an empty or unknown scene must add no ad view.
        int views = decor().getChildCount();
        for (String scene : new String[]{"", "no-such-scene"}) {
            ((EditText) activity.findViewById(R.id.cjgg_et)).setText(scene);
            tap(R.id.cjgg);
        }
        assertEquals(views, decor().getChildCount());
    }

    @Test
    public void errorToastNamesThePositionForTheCodesItKnowsOnly() {
        AdErrorToast.showErrorToast(activity, 1016, "激励视频");
        assertEquals("激励视频广告位ID【posId】无效或者不存在、或者审核未通过", ShadowToast.getTextOfLatestToast());
        AdErrorToast.showErrorToast(activity, 1015, "banner");
        assertEquals("banner应用ID【appId】和应用包名【pkgName】不匹配", ShadowToast.getTextOfLatestToast());
        AdErrorToast.showErrorToast(activity, 1029, "全屏");
        assertEquals("全屏广告位与请求的广告类型不匹配", ShadowToast.getTextOfLatestToast());
        // Code 1000 is not one it knows, so no toast appears and the count stays at 3.
        AdErrorToast.showErrorToast(activity, 1000, "全屏");
        assertEquals(3, ShadowToast.shownToastCount());
    }

    private void showsSelfRenderedBanner(int button, String posId, String type) {
        tap(button);
        // The self-rendered banner's video sits in a MediaView that must have content.
        MediaView video = decor().findViewById(R.id.video_container);
        assertNotNull(video);
        assertTrue(video.getChildCount() > 0);
        assertReported("show " + type + " " + posId + " ecpm=1.0 price=0.0 CNY");
        close("自渲染广告 " + posId);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Moves the main looper's clock forward and runs everything that falls due within that time.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private View shown(String text) {
        View view = find(decor(), text);
        assertNotNull(text + " is not shown", view);
        return view;
    }

    /** Taps the close word of the ad that shows the text, and checks that the ad is gone. */
    private void close(String text) {
        View box = shown(text);
        View close = null;
        // The close word need not share the text's parent, so ancestors are tried one level at a
        // time.
        while (close == null) {
            box = (View) box.getParent();
            close = find(box, "关闭");
        }
        close.performClick();
        idle(0);
        assertNull(text + " is still shown", find(decor(), text));
    }

    /**
     * Searches depth first in child order and needs the whole text to match exactly.
     */
    private static View find(View view, String key) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(key)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void assertReported(String line) {
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdReporter.TAG)) {
            // Trims each message, so log lines with padding still match; any one matching entry is
            // enough.
            found |= item.msg.trim().equals(line);
        }
        assertTrue(line + " not reported", found);
    }
}
