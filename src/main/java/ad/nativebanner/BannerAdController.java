/*
 * Places a banner ad at a configured edge of the activity's window and runs its lifecycle. The
 * constructor does setup at once: with a banner id present and banners enabled, it inflates a
 * container, positions it from config gravity and margins, adds it to the decor view, and wires a
 * first BannerAd to one shared listener, then sets initialized and fires callback.onSetUp. show()
 * loads the current ad, building a new one if close() dropped it. Listener events toggle
 * visibility and loaded, report shows, clicks and errors, and store the ecpm state that load()
 * passes on.
 */
package ad.nativebanner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.AdPosition;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.manager.handler.HTHandler;

import app.ads2.AdManager;

import ad.res.AdResources;

import ad.api.AdLoader;

import ad.model.AdTypes;

import ad.util.AdLogger;
import ad.util.DisplayUtils;
import ad.util.PriceFormatter;

import ad.bean.PriceInfo;

import app.ads3.AdListener;

import ad.report.AdReporter;

import ad.toast.AdErrorToast;

public class BannerAdController implements AdLoader {
    private static final String logTag = "HT_AD_" + BannerAdController.class.getSimpleName();

    private Activity activity;
    private FrameLayout bannerContainer;
    private final int adType = 1;
    private AdListener callback;
    private BannerAd bannerAd;
    private IBannerAdListener adListener;

    /**
     * Starts with a zero ecpm; onAdReady overwrites the ecpm, and this same object goes into every
     * click and show report.
     */
    private PriceInfo priceInfo = new PriceInfo(0d, 0d, "CNY", "");
    // 初始化状态
    private boolean initialized;

    // 存储关闭次数
    private int closeCount = 0;

    //标记是否已经成功加载了
    private boolean loaded;

    /**
     * Set only by the show report's callback, so it is null until the first reported show, and
     * load() passes it on as it is.
     */
    private String ecpmState;

    public BannerAdController(Activity activity, AdListener callback) {
        this.activity = activity;
        this.callback = callback;
        this.init();
    }

    @Override
    public boolean init() {
        this.initAdLoader();
        return initialized;
    }

    @Override
    public void load() {
        // Leaves bannerAd untouched and hands the banner request to AdManager with the last
        // recorded ecpm state.
        AdManager.getInstance().loadAd(activity, AdTypes.AdType.BANNER, ecpmState);
    }

    // 加载横幅广告
    @Override
    public void show() {
        if (!initialized) {
            return;
        }
        AdLogger.log(logTag, "loadBannerAd");

        // A null bannerAd means close() dropped the ad, so a fresh one is built on an emptied
        // container; otherwise the ad built during setup is reloaded as is.
        if (bannerAd == null) {

            bannerContainer.removeAllViews();

            bannerAd = new BannerAd(activity, AdConfigHolder.config.getBannerAdId());
            bannerAd.setAdListener(adListener);
            View adView = bannerAd.getAdView();
            bannerContainer.addView(adView);
            // Kept hidden so an empty ad view never shows; onAdReady makes the container visible.
            bannerContainer.setVisibility(View.GONE);
        }
        bannerAd.loadAd();
    }


    @Override
    public boolean isReady() {
        // Reports setup success only, not whether an ad has loaded; loaded tracks that.
        return initialized;
    }

    @Override
    public void reloadIfNotLoaded() {
        if (!initialized) {
            return;
        }
        AdLogger.log(logTag, "refreshBanner" + loaded);
        // loaded turns true in onAdReady and false in close(), so this shows again only before the
        // first success or after a close or failure.
        if (!loaded) {
            show();
        }
    }

    @Override
    public void hide() {
        if (!initialized) {
            return;
        }
        close();
    }

    @Override
    public void destroy() {
        // Cleared before the initialized check, so the reference is dropped even when setup
        // returned early.
        activity = null;
        if (!initialized) {
            return;
        }
        if (bannerAd != null) {
            bannerAd.destroyAd();
        }
    }

    private ViewGroup getDecorView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Resetting loaded lets a later reloadIfNotLoaded() trigger a fresh show().
     */
    private void close() {
        AdLogger.log(logTag, "close");
        bannerContainer.setVisibility(View.GONE);
        if (bannerAd != null) {
            // Views are removed before destroyAd, and bannerAd is nulled so the next show()
            // rebuilds the ad.
            bannerContainer.removeAllViews();
            bannerAd.destroyAd();
            bannerAd = null;
        }
        loaded = false;
    }

    private void initAdLoader() {
        AdLogger.log(logTag, "initAdLoader");

        // With no ad id or banners disabled, initialized stays false, and show, reloadIfNotLoaded and hide
        // then do nothing.
        if (TextUtils.isEmpty(AdConfigHolder.config.getBannerAdId()) || !AdConfigHolder.config.isBannerEnabled()) {
            initialized = false;
            return;
        }

        // Inflated with no parent; its layout params come from the addView call on the decor view.
        bannerContainer = (FrameLayout) LayoutInflater.from(activity).inflate(AdResources.LayoutIds.com_ht_adsdk_layout_banner, null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        String horizontal = AdConfigHolder.config.getBannerHorizontal();
        Integer offsetX = AdConfigHolder.config.getBannerOffset();
        int gravityX;
        // The offset is in dp and halved: LEFT with offset 20 gives a 10dp left margin, and a zero
        // or negative offset leaves no margin.
        if (horizontal.equals(AdPosition.Horizontal.LEFT.name())) {
            gravityX = Gravity.START;
            if (offsetX > 0) {
                layoutParams.leftMargin = DisplayUtils.dpToPx(activity, (float) offsetX / 2);
            }
        } else if (horizontal.equals(AdPosition.Horizontal.RIGHT.name())) {
            gravityX = Gravity.END;
            if (offsetX > 0) {
                layoutParams.rightMargin = DisplayUtils.dpToPx(activity, (float) offsetX / 2);
            }
        } else {
            // Centered: a positive offset pushes right through the left margin, a negative one
            // pushes left; offset -30 gives a 15dp right margin.
            if (offsetX > 0) {
                layoutParams.leftMargin = DisplayUtils.dpToPx(activity, (float) offsetX / 2);
            } else {
                //有可能是负数
                layoutParams.rightMargin = DisplayUtils.dpToPx(activity, Math.abs((float) offsetX) / 2);
            }
            gravityX = Gravity.CENTER_HORIZONTAL;
        }

        String vertical = AdConfigHolder.config.getBannerVertical();
        // Any vertical value other than TOP puts the banner at the bottom.
        int gravityY = vertical.equals(AdPosition.Vertical.TOP.name()) ? Gravity.TOP : Gravity.BOTTOM;
        layoutParams.gravity = gravityX | gravityY;

        // The index from AdManager sets where the banner stacks among the decor view's children.
        getDecorView(activity).addView(bannerContainer, AdManager.getInstance().getBannerViewIndex(), layoutParams);

        // This one listener is reused by every BannerAd that show() creates later.
        adListener = new IBannerAdListener() {
            @Override
            public void onAdReady() {
                callback.onAdReady();
                AdLogger.log(logTag, "banner load success.");
                bannerContainer.setVisibility(View.VISIBLE);
                // bannerAd can be null if close() already ran; the ecpm then keeps its earlier
                // value.
                if (bannerAd != null) {
                    priceInfo.setEcpm(PriceFormatter.format(bannerAd.getECPM()));
                }
                loaded = true;
            }

            @Override
            public void onAdClose() {
                callback.onAdClose();
                AdLogger.log(logTag, "banner onAdClose");
                closeCount++;
                // After close(), loaded is false, so the next reloadIfNotLoaded builds and loads a
                // fresh ad.
                close();

            }

            @Override
            public void onAdClick() {
                AdLogger.log(logTag, "banner click");
                AdReporter.getInstance().reportClick(activity, AdTypes.AdType.BANNER, AdConfigHolder.config.getBannerAdId(), priceInfo);
                close();
            }

            @Override
            public void onAdShow() {

                AdLogger.log(logTag, "bannerShow, ecpm=" + priceInfo.getEcpm());

                // The report hands back an ecpm state, which updateEcpmState stores for later
                // load() calls.
                AdReporter.getInstance().reportShow(activity, AdTypes.AdType.BANNER, AdConfigHolder.config.getBannerAdId(), priceInfo, this::updateEcpmState);
            }

            @Override
            public void onAdFailed(String errorMsg) {

            }

            //广告加载错误时调用
            @Override
            public void onAdFailed(int errorCode, String errorMsg) {

                AdLogger.log(logTag, "onAdLoadFailed, code=" + errorCode + ", msg=" + errorMsg);

                AdErrorToast.showErrorToast(activity, errorCode, "banner");

                callback.onLoadFailed();

                // Hiding and dropping the failed ad lets reloadIfNotLoaded retry with a new one.
                close();

                AdReporter.getInstance().reportError(activity, "BANNER", "LoadFailed code=" + errorCode + ", msg=" + errorMsg);
            }

            // 记录ecpm状态，非0时通知处理器
            private void updateEcpmState(String ecpmState) {

                BannerAdController.this.ecpmState = ecpmState;

                // A null or "0" state is stored but starts no timer; "3" sends
                // ecpmStateThreeValue, and any other state sends ecpmDefaultValue.
                if (BannerAdController.this.ecpmState != null && !BannerAdController.this.ecpmState.equals("0")) {//存在ecpm的情况下，开始计时
                    HTMonitor.bannerEcpmTime = System.currentTimeMillis();
                    HTHandler.getInstance().send(44, "3".equals(BannerAdController.this.ecpmState) ? AdConfigHolder.ecpmStateThreeValue : AdConfigHolder.ecpmDefaultValue);
                }
            }
        };

        // The first ad is created here but not loaded; loading waits for show().
        bannerAd = new BannerAd(activity, AdConfigHolder.config.getBannerAdId());
        bannerAd.setAdListener(adListener);
        View adView = bannerAd.getAdView();
        bannerContainer.addView(adView);
        bannerContainer.setVisibility(View.GONE);
        // Set only after the container is attached and the ad is wired, so either early return
        // above leaves it false.
        initialized = true;
        // The callback hears onSetUp() only after a successful setup.
        callback.onSetUp();
    }

}
