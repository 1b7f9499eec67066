/*
 * Wraps one SDK RewardVideoAd for a single position id and turns its callbacks into
 * RewardVideoListener calls, AdsListener results for the game and HTMonitor updates. play shows a
 * ready ad, or calls preload(true) so that onAdSuccess shows the ad once it loads. The flags
 * loading, showWhenLoaded, wantsShow and rewarded carry state between these calls and the
 * listener. rewarded is set by onReward or by the show report's status callback, and the close
 * callback reads it to choose between complete and failure. Each close destroys the ad and starts
 * loading the next one.
 */
package ad.nativebanner;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.ht.adsdk.core.boot.HTLifecycle;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.manager.handler.HTHandler;
import com.ht.adsdk.ya.Ads;
import com.ht.adsdk.ya.AdsListener;

import ad.model.AdTypes;

import ad.api.RewardVideo;

import ad.listener.RewardVideoListener;

import ad.util.ChannelChecker;
import ad.util.AdLogger;
import ad.util.PriceFormatter;

import ad.bean.PriceInfo;

import app.ads2.AdManager;

import ad.report.AdReporter;

import ad.toast.AdErrorToast;

public class RewardVideoAdLoader implements RewardVideo {
    public static final String TAG = "HT_AD_" + RewardVideoAdLoader.class.getSimpleName();

    public Activity activity;
    public RewardVideoAd rewardVideoAd;
    public IRewardVideoAdListener adListener;
    public RewardVideoListener callback;
    /**
     * Cleared when playback starts or fails; set by onReward or the status callback; read on close
     * to report complete or failure.
     */
    public boolean rewarded;
    /**
     * Starts with zero prices in CNY; each successful load updates its ecpm, and the click and
     * show reports pass it on.
     */
    public PriceInfo priceInfo = new PriceInfo(0.0d, 0.0d, "CNY", "");
    /**
     * True when the last play came from the game; AdsListener results are sent only in that case.
     */
    public boolean wantsShow;
    public boolean initialized;
    /**
     * Last status from the show report; a click turns "4" into "3", and load forwards the value to
     * AdManager.
     */
    public String adStatus;

    /**
     * Stops preload from starting a second SDK load while one is running; preload sets it and the
     * success or failure callback clears it.
     */
    public boolean loading;
    public boolean showWhenLoaded;//加载完成后显示
    public String adPosId;

    public RewardVideoAdLoader(Activity activity, String posId, RewardVideoListener callback) {
        this.activity = activity;
        this.adPosId = posId;
        this.callback = callback;
        initListener();
    }

    public final void initListener() {
        // An empty position id leaves adListener null and initialized false, so play,
        // preload and isRewarded return early.
        if (TextUtils.isEmpty(adPosId)) {
            initialized = false;
            return;
        }

        adListener = new IRewardVideoAdListener() {
            @Override
            public void onAdClick(long playTime) {
                AdLogger.log(TAG, "视频广告被点击，当前播放进度 = " + playTime + " 秒");
                callback.onRewardClick();
                AdReporter.getInstance().reportClick(activity, AdTypes.AdType.REWARD_VIDEO, adPosId, priceInfo);
                // A click while the status is "4" changes it to "3" and sends message 43 at once;
                // any other status is left as it is.
                if ("4".equals(adStatus)) {
                    adStatus = "3";
                    HTHandler.getInstance().send(43, 0);
                }
            }

            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onAdFailed(int code, String msg) {
                // loading is cleared first so a later preload can start a fresh load. The
                // callback hears of the failure only when a play was pending.
                loading = false;
                AdLogger.log(TAG, "请求视频广告失败. msg=" + msg + ",code" + code);
                AdErrorToast.showErrorToast(activity, code, "激励视频");
                destroyAd();
                if (showWhenLoaded) {
                    showWhenLoaded = false;
                    if (wantsShow) {
                        AdsListener.showRewardVideoFailure(Ads.rewardArgs);
                    }
                    callback.onLoadFail();
                }
                AdReporter.getInstance().reportError(activity, "REWARD_VIDEO", "LoadFailed code=" + code + ", msg=" + msg);
            }

            @Override
            public void onAdSuccess() {
                loading = false;
                AdLogger.log(TAG, "请求视频广告成功." + showWhenLoaded);
                if (rewardVideoAd != null) {
                    priceInfo.setEcpm(PriceFormatter.format(rewardVideoAd.getECPM()));
                }
                // A play that was waiting through preload(true) is shown here, and the flag is
                // cleared so a later successful load does not show again.
                if (showWhenLoaded) {
                    showWhenLoaded = false;
                    AdLogger.log(TAG, "补充show.");
                    rewardVideoAd.showAd();
                }
            }

            @Override
            public void onLandingPageClose() {
                AdLogger.log(TAG, "视频广告落地页关闭.");
            }

            @Override
            public void onLandingPageOpen() {
                AdLogger.log(TAG, "视频广告落地页打开.");
            }

            @Override
            public void onReward(Object... objects) {
                AdLogger.log(TAG, "激励视频播放完成");
                // Nothing here clears the flag; onVideoPlayStart and onVideoPlayError reset it.
                if (!rewarded) {
                    rewarded = true;
                }
            }

            @Override
            public void onVideoPlayClose(long playTime) {
                AdLogger.log(TAG, "rewardAd onAdClosed");
                destroyAd();
                // This decrement pairs with the increment in onVideoPlayStart, so the count of
                // shown full-screen ads stays balanced.
                HTMonitor.fullScreenAdsShown.getAndDecrement();
                HTMonitor.lastAdEventTime = System.currentTimeMillis();
                HTMonitor.setAdShowing(false);
                if (rewarded) {
                    if (wantsShow) {
                        AdsListener.showRewardVideoComplete(Ads.rewardArgs);
                    }
                } else {
                    if (wantsShow) {
                        AdsListener.showRewardVideoFailure(Ads.rewardArgs);
                    }
                }
                // preload(false) after the close preloads the next ad without playing it,
                // since onAdSuccess already cleared loading.
                callback.onClosed();
                preload(false);
            }

            @Override
            public void onVideoPlayComplete() {
                AdLogger.log(TAG, "视频广告播放完成.");
            }

            @Override
            public void onVideoPlayError(String msg) {
                rewarded = false;
                AdLogger.log(TAG, "视频播放错误，错误信息=" + msg);
                destroyAd();
                // The listener gets onAdEmpty instead of onClosed, and no preload follows, so the
                // next play starts a new load.
                HTMonitor.adPending = false;
                rewarded = false;
                if (wantsShow) {
                    AdsListener.showRewardVideoFailure(Ads.rewardArgs);
                }
                callback.onAdEmpty();
                HTMonitor.setAdShowing(false);
                AdReporter.getInstance().reportError(activity, "REWARD_VIDEO", "onVideoPlayError  msg=" + msg);
            }

            @Override
            public void onVideoPlayStart() {
                AdLogger.log(TAG, "onVideoPlayStart, ecpm=" + priceInfo.getEcpm());
                Toast.makeText(activity, "点击按钮安装完成领取奖励", Toast.LENGTH_SHORT).show();
                HTMonitor.fullScreenAdsShown.getAndIncrement();
                HTMonitor.adPending = false;
                // Cleared at the start so a reward from an earlier show does not carry over to
                // this one.
                rewarded = false;
                callback.onShow();
                HTMonitor.setAdShowing(true);
                // The status callback may grant the reward and schedules message 43
                AdReporter.getInstance().reportShow(activity, AdTypes.AdType.REWARD_VIDEO, adPosId, priceInfo, status -> {
                    adStatus = status;
                    // Example: status "3" sends 43 after clickedStatusDelay, "2" uses statusDelay,
                    // and null or "0" sends nothing; for a game request with rewardOnStatusChange
                    // off, 43 is sent only if onReward already set rewarded.
                    if (status != null && !status.equals("0")) {
                        if (wantsShow && AdConfigHolder.rewardOnStatusChange) {
                            rewarded = true;
                        }
                        if (wantsShow && !rewarded) {
                            return;
                        }
                        HTMonitor.lastStatusTime = System.currentTimeMillis();
                        HTHandler.getInstance().send(43, "3".equals(adStatus) ?
                                AdConfigHolder.clickedStatusDelay : AdConfigHolder.statusDelay);
                    }
                });
            }
        };
        initialized = true;
    }

    @Override
    public void load() {
        // Only forwards the current status to AdManager. The SDK load itself starts in
        // preload.
        AdManager.getInstance().loadAd(HTLifecycle.getCurrActivity(), AdTypes.AdType.REWARD_VIDEO, adStatus);
    }

    /**
     * wantsShow is recorded before the initialized check, so isAskedByGame reflects the last
     * request even when nothing plays.
     */
    @Override
    public void play(boolean askedByGame) {
        wantsShow = askedByGame;
        if (!initialized) return;
        // On the green channel no ad is shown, and a request from the game is answered with
        // complete at once.
        if (!ChannelChecker.isNotGreenChannel()) {
            if (askedByGame) {
                AdsListener.showRewardVideoComplete(Ads.rewardArgs);
            }
        } else {
            // A play not asked for by the game does nothing while preload is disabled.
            if (!askedByGame && AdConfigHolder.isPreloadDisabled()) {
                return;
            } else if (rewardVideoAd == null || !rewardVideoAd.isReady()) {
                if (askedByGame) showLoadingToast();
                preload(true);
            } else {
                rewardVideoAd.showAd();
            }
        }
    }

    @Override
    public boolean isAskedByGame() {
        return wantsShow;
    }

    @Override
    public void show2() {

    }

    @Override
    public void setListener(RewardVideoListener adLoadCallback) {
        this.callback = adLoadCallback;
    }

    @Override
    public void showLoadingToast() {
        Toast.makeText(activity, "广告加载中，请稍后", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isRewarded() {
        if (!initialized) return false;
        return rewarded;
    }

    @Override
    public void preload(boolean playWhenLoaded) {
        // The flag is written before the initialized and loading checks, so preload(false) during
        // a running load cancels a show that an earlier preload(true) requested.
        showWhenLoaded = playWhenLoaded;
        if (!initialized) return;
        if (!loading) {
            loading = true;
            // Each load creates a new RewardVideoAd bound to the same listener, with a 3000 ms
            // fetch timeout.
            rewardVideoAd = new RewardVideoAd(activity, adPosId, adListener);
            RewardVideoAdParams adParams = new RewardVideoAdParams
                    .Builder()
                    .setFetchTimeout(3000)
                    .build();
            rewardVideoAd.loadAd(adParams);
        }
    }

    /**
     * True only when the constructor received a non-empty position id.
     */
    @Override
    public boolean isInitialized() {
        if (!initialized) return false;
        return true;
    }

    @Override
    public void clear() {

    }

    /**
     * Releases the SDK ad but keeps the field, so the reference stays until preload assigns a new
     * ad.
     */
    public void destroyAd() {
        if (rewardVideoAd != null) {
            rewardVideoAd.destroyAd();
        }
    }

    @Override
    public void destroy() {
        // The activity reference is dropped before the initialized check, so an uninitialized
        // loader releases it as well.
        activity = null;
        if (!initialized) return;
        if (rewardVideoAd != null) {
            rewardVideoAd.destroyAd();
        }
    }
}
