/*
 * Loads a self-rendered native ad from the ad SDK and attaches it as a floating banner on the
 * activity's window decor view. The constructor runs initAndLoad, which builds the load and close
 * listeners, computes two sets of FrameLayout parameters from the shared layout config and sets
 * loaded. Calling show then requests an ad through loadAd. On success the load listener tears down
 * any current banner, records the eCPM and calls renderAdView, which inflates the layout, picks
 * layout params by creative type, binds click, show and video listeners, and attaches the view.
 * close releases the SDK ad, data and views, and the click, error and user-close paths all go
 * through it.
 */
package ad.nativebanner;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.ht.adsdk.core.config.AdAlignment;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.manager.handler.HTHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.ads2.AdManager;

import app.ads3.AdListener;

import ad.report.AdReporter;

import ad.res.AdResources;

import ad.api.SelfRenderBanner;

import ad.model.AdTypes.AdType;

import ad.util.AdLogger;
import ad.util.DisplayUtils;
import ad.util.PriceFormatter;

import ad.bean.PriceInfo;

import render.AdTracker;
import render.AdViewRenderer;
import render.MediaHelper;

import ad.toast.AdErrorToast;

public class NativeBannerAd implements SelfRenderBanner {
    public static final String TAG = "HT_AD_" + NativeBannerAd.class.getSimpleName();

    public Activity activity;
    public AdType adType;
    public String placementId;
    public boolean loaded;
    public AdListener adCallback;
    public NativeAdvanceAd nativeAd;
    /**
     * Filled by the show report's callback in onInteractResult and passed to AdManager by load();
     * it stays null until a show has been reported.
     */
    public String interactResult;

    /**
     * Starts at zero; the eCPM is overwritten with each successful load before rendering.
     */
    public PriceInfo priceInfo = new PriceInfo(0D, 0D, "CNY", "");

    /**
     * 自渲染容器view
     */
    public View adView;
    /**
     * 自渲染的广告容器
     */
    public NativeAdvanceContainer adContainer;

    /**
     * 从广告对象中返回的数据
     */
    public INativeAdvanceData adData;
    public AdViewRenderer.CloseListener closeListener;
    public INativeAdvanceLoadListener loadListener;
    /**
     * Both init methods write screenWidth and adHeight, and initTopLayoutParams runs second, so
     * after setup they hold the values from the top config.
     */
    public int screenWidth;
    public int adHeight;
    /**
     * renderAdView uses layoutParams for every creative type except 3, and videoLayoutParams for
     * type 3.
     */
    public FrameLayout.LayoutParams layoutParams;
    public FrameLayout.LayoutParams videoLayoutParams;
    /**
     * 是否是底部广告
     */
    public boolean bottomPosition = false;

    public MediaHelper mediaHelper;

    /**
     * initAndLoad runs before the image loader and media helper are set up; with an empty
     * placementId it returns at once, loaded stays false, and show and close then do nothing.
     */
    public NativeBannerAd(AdType adType, Activity activity, String placementId, AdListener adCallback) {
        this.adType = adType;
        this.placementId = placementId;
        this.activity = activity;
        this.adCallback = adCallback;
        initAndLoad();
        ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(activity));
        this.mediaHelper = new MediaHelper(activity);
    }

    @Override
    public void load() {
        // Delegates the request to AdManager with the latest interact result, which is null until
        // a show report has answered.
        AdManager.getInstance().loadAd(this.activity, this.adType, this.interactResult);
    }

    @Override
    public boolean isReady() {
        return this.loaded;
    }

    public final ViewGroup getDecorView(Activity act) {
        return (ViewGroup) act.getWindow().getDecorView();
    }

    /**
     * The config getters must return non-null values, because the Boolean, Integer and Double
     * results are unboxed below.
     */
    public final void initBottomLayoutParams() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        //对齐方式
        String sideBottom = AdConfigHolder.layoutConfig.getBottomAlign();
        // 横向偏移量
        Integer offsetX = AdConfigHolder.layoutConfig.getBottomOffsetX();
        // 上下位置
        String topBottom = AdConfigHolder.layoutConfig.getBottomVertical();
        //是否全屏
        Boolean fullScreen = AdConfigHolder.layoutConfig.isBottomFullScreen();
        //广告图宽
        Double width = AdConfigHolder.layoutConfig.getBottomWidth();
        //广告图高
        Double height = AdConfigHolder.layoutConfig.getBottomHeight();

        // Full screen takes the shorter display side, so the banner fits in both orientations;
        // otherwise the configured width is halved and converted from dp.
        if (fullScreen) {
            screenWidth = Math.min(metrics.heightPixels, metrics.widthPixels);
        } else {
            //由开发者自己配置
            screenWidth = DisplayUtils.dpToPx(activity, width.floatValue() / 2);
        }
        //广告图高度
        adHeight = (int) (screenWidth / (width / height));
        // Only the width is fixed; the height wraps the inflated content.
        layoutParams = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        int horizontalGravity;
        //横向布局
        if (sideBottom.equals(AdAlignment.Horizontal.LEFT.name())) {
            horizontalGravity = Gravity.START;
            if (offsetX > 0) {
                layoutParams.leftMargin = DisplayUtils.dpToPx(activity, offsetX.floatValue() / 2);
            }
        } else if (sideBottom.equals(AdAlignment.Horizontal.RIGHT.name())) {
            horizontalGravity = Gravity.END;
            if (offsetX > 0) {
                layoutParams.rightMargin = DisplayUtils.dpToPx(activity, offsetX.floatValue() / 2);
            }
        } else {
            // With centre alignment, a positive offset becomes a left margin and a zero or
            // negative one becomes a right margin of its absolute value. An offset of -20 gives a
            // right margin of dpToPx(10).
            horizontalGravity = Gravity.CENTER_HORIZONTAL;
            if (offsetX > 0) {
                layoutParams.leftMargin = DisplayUtils.dpToPx(activity, offsetX.floatValue() / 2);
            } else {
                layoutParams.rightMargin = DisplayUtils.dpToPx(activity, Math.abs(offsetX.floatValue()) / 2);
            }
        }
        int verticalGravity;
        // 纵向布局
        if (topBottom.equals(AdAlignment.Vertical.TOP.name())) {
            verticalGravity = Gravity.TOP;
        } else {
            // Any vertical value other than TOP, including unknown strings, places the banner at
            // the bottom.
            verticalGravity = Gravity.BOTTOM;
        }
        bottomPosition = !topBottom.equals(AdAlignment.Vertical.TOP.name());
        layoutParams.gravity = horizontalGravity | verticalGravity;
    }

    /**
     * Mirrors initBottomLayoutParams but reads the top config and fills videoLayoutParams; it
     * leaves bottomPosition unchanged.
     */
    public final void initTopLayoutParams() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        //对齐方式
        String sideTop = AdConfigHolder.layoutConfig.getTopAlign();
        // 横向偏移量
        Integer offsetX = AdConfigHolder.layoutConfig.getTopOffsetX();
        // 上下位置
        String topBottom = AdConfigHolder.layoutConfig.getTopVertical();
        //是否全屏
        Boolean fullScreen = AdConfigHolder.layoutConfig.isTopFullScreen();
        //广告图宽
        Double width = AdConfigHolder.layoutConfig.getTopWidth();
        //广告图高
        Double height = AdConfigHolder.layoutConfig.getTopHeight();

        if (fullScreen) {
            screenWidth = Math.min(metrics.heightPixels, metrics.widthPixels);
        } else {
            //由开发者自己配置
            screenWidth = DisplayUtils.dpToPx(activity, width.floatValue() / 2);
        }
        //广告图高度
        adHeight = (int) (screenWidth / (width / height));
        videoLayoutParams = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        int horizontalGravity;
        //横向布局
        if (sideTop.equals(AdAlignment.Horizontal.LEFT.name())) {
            horizontalGravity = Gravity.START;
            if (offsetX > 0) {
                videoLayoutParams.leftMargin = DisplayUtils.dpToPx(activity, offsetX.floatValue() / 2);
            }
        } else if (sideTop.equals(AdAlignment.Horizontal.RIGHT.name())) {
            horizontalGravity = Gravity.END;
            if (offsetX > 0) {
                videoLayoutParams.rightMargin = DisplayUtils.dpToPx(activity, offsetX.floatValue() / 2);
            }
        } else {
            horizontalGravity = Gravity.CENTER_HORIZONTAL;
            if (offsetX > 0) {
                videoLayoutParams.leftMargin = DisplayUtils.dpToPx(activity, offsetX.floatValue() / 2);
            } else {
                videoLayoutParams.rightMargin = DisplayUtils.dpToPx(activity, Math.abs(offsetX.floatValue()) / 2);
            }
        }
        int verticalGravity;
        // 纵向布局
        if (topBottom.equals(AdAlignment.Vertical.TOP.name())) {
            verticalGravity = Gravity.TOP;
        } else {
            verticalGravity = Gravity.BOTTOM;
        }
        videoLayoutParams.gravity = horizontalGravity | verticalGravity;
    }

    /**
     * Each call builds a new SDK ad object sharing loadListener; the previous instance is
     * destroyed only by close, which onAdSuccess calls before rendering.
     */
    public final void loadAd() {
        if (loaded) {
            nativeAd = new NativeAdvanceAd(activity, this.placementId, loadListener);
            nativeAd.loadAd();
        }
    }

    public final void initAndLoad() {
        // Without a placement id no listeners or layout params are built and onSetUp is never
        // called.
        if (TextUtils.isEmpty(placementId)) return;
        loadListener = new INativeAdvanceLoadListener() {
            @Override
            public void onAdFailed(int ret, String msg) {
                AdErrorToast.showErrorToast(NativeBannerAd.this.activity, ret, "自渲染信息流");
                NativeBannerAd.this.adCallback.onLoadFailed();
                AdLogger.log(NativeBannerAd.TAG, "MobListener=> onAdFailed ret =" + ret + ",msg =" + msg);
                AdReporter.getInstance().reportError(
                    NativeBannerAd.this.activity,
                    "NATIVE_BANNER",
                    "Load code=" + ret + ", msg=" + msg
                );
            }

            @Override
            public void onAdSuccess(List<INativeAdvanceData> list) {
                AdLogger.log(NativeBannerAd.TAG, "MobListener=> onAdSuccess");
                // Only the first returned item is used; a null or empty list is reported to the
                // callback as a load failure.
                if (list != null && list.size() > 0) {
                    NativeBannerAd.this.adCallback.onAdReady();
                    // Removing the current banner before replacing adData keeps a single ad view
                    // attached to the decor view.
                    NativeBannerAd.this.close();
                    NativeBannerAd.this.adData = list.get(0);
                    if (NativeBannerAd.this.adData != null) {
                        NativeBannerAd.this.priceInfo.setEcpm(PriceFormatter.format(NativeBannerAd.this.adData.getECPM()));
                        NativeBannerAd.this.renderAdView();
                    }
                } else {
                    NativeBannerAd.this.adCallback.onLoadFailed();
                }
            }
        };
        // Passed to AdViewRenderer.createView, so the rendered close control removes the banner
        // and then tells the callback.
        closeListener = new AdViewRenderer.CloseListener() {
            @Override
            public void onClose() {
                close();
                NativeBannerAd.this.adCallback.onAdClose();
                AdLogger.log(NativeBannerAd.TAG, "mICloseListener onClose");
            }
        };
        // The layout params must exist before loaded is set, because loadAd and renderAdView
        // depend on them once loaded is true.
        initBottomLayoutParams();
        initTopLayoutParams();
        loaded = true;
        adCallback.onSetUp();
    }

    /**
     * Returns without showing anything when the data is missing or the SDK reports it invalid.
     */
    public final void renderAdView() {
        if(adData == null || !adData.isAdValid()) return;
        // Inflated with no parent, so the layout params chosen in addView decide its size and
        // position.
        adView = LayoutInflater.from(activity).inflate(AdResources.LayoutIds.com_ht_adsdk_layout_native_advance, null);
        adContainer = adView.findViewById(AdResources.Ids.com_ht_adsdk_native_banner_container);
        adContainer.setVisibility(View.GONE);
        // The index from AdManager sets the banner's stacking position among the decor view's
        // children.
        getDecorView(activity).addView(adView, AdManager.getInstance().getBannerViewIndex(), adData.getCreativeType() != 3 ? layoutParams : videoLayoutParams);
        //恢复复用view
        adContainer.removeAllViews();
        adContainer.setVisibility(View.VISIBLE);
        View defaultView = AdViewRenderer.createView(activity, adContainer, adData, closeListener, bottomPosition);
        // If no view was built, everything is torn down and a new request is made. Because loaded
        // is still true, show() reaches loadAd.
        if (defaultView == null) {
            AdLogger.log(TAG, "null view");
            this.close();
            this.show();
            return;
        }
        adContainer.addView(defaultView);
        defaultView.setVisibility(View.VISIBLE);
        // The SDK calls these back for the bound data. A click is reported and then closes the
        // banner, a show is reported with the current price, and an error is reported and closes
        // the banner.
        adData.setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onClick() {
                AdReporter.getInstance().reportClick(
                    NativeBannerAd.this.activity,
                    NativeBannerAd.this.adType,
                    NativeBannerAd.this.placementId,
                    null
                );
                close();
                AdLogger.log(NativeBannerAd.TAG, "MobListener=> onClick");
            }

            @Override
            public void onShow() {
                AdLogger.log(
                    NativeBannerAd.TAG,
                    "mINativeAdData, ecpm=" + priceInfo.getEcpm()
                );
                AdReporter.getInstance().reportShow(
                    NativeBannerAd.this.activity,
                    NativeBannerAd.this.adType,
                    NativeBannerAd.this.placementId,
                    NativeBannerAd.this.priceInfo,
                    this::onInteractResult
                );
            }

            @Override
            public void onError(int ret, String msg) {
                AdReporter.getInstance().reportError(
                    NativeBannerAd.this.activity,
                    "NATIVE_BANNER",
                    "onError code=" + ret + ", msg=" + msg
                );
                close();
            }

            // The result is kept for the next load(). A non-null value other than "0" records the
            // time and sends HTHandler message 48 for NATIVE_BANNER or 49 for other types, with
            // interactParamType3 when the result is "3" and interactParamDefault otherwise.
            private void onInteractResult(String result) {
                interactResult = result;
                if (NativeBannerAd.this.interactResult != null && !NativeBannerAd.this.interactResult.equals("0")) {
                    HTMonitor.lastInteractTime = System.currentTimeMillis();
                    HTHandler.getInstance().send(AdType.NATIVE_BANNER.equals(NativeBannerAd.this.adType) ? 48 : 49, "3".equals(NativeBannerAd.this.interactResult) ? AdConfigHolder.interactParamType3 : AdConfigHolder.interactParamDefault);
                }
            }
        });

        // The interaction_rl area is passed to bindToView as disabled; native_ads_view and the
        // optional click_bn button are the click areas, and the button is added only when the
        // inflated layout has it.
        List<View> disabledArea = new ArrayList<>();
        disabledArea.add(adView.findViewById(AdResources.Ids.interaction_rl));
        List<View> clickAreas = new ArrayList<>();
        clickAreas.add(adView.findViewById(AdResources.Ids.native_ads_view));
        View clickButton = adView.findViewById(AdResources.Ids.click_bn);
        if (clickButton != null) clickAreas.add(clickButton);
        adData.bindToView(activity, adContainer, disabledArea, clickAreas);
        AdTracker.track(activity, adData);
        // Only creative type 13 binds a media view, found by id inside the rendered view; the
        // video callbacks only log, and a playback error is also reported.
        if (adData.getCreativeType() == 13 || adData.getCreativeType() == 13) {//视频
            MediaView mediaView = defaultView.findViewById(AdResources.Ids.video_container);
            adData.bindMediaView(defaultView.getContext(), mediaView, new INativeAdvanceMediaListener() {
                @Override
                public void onVideoPlayStart() {
                    AdLogger.log(NativeBannerAd.TAG, "MobListener=> onVideoPlayStart");

                }

                @Override
                public void onVideoPlayComplete() {
                    AdLogger.log(NativeBannerAd.TAG, "MobListener=> onVideoPlayComplete");
                }

                @Override
                public void onVideoPlayError(int ret, String msg) {
                    AdLogger.log(NativeBannerAd.TAG, "MobListener=> onVideoPlayError :code = " + ret + ",msg = " + msg);
                    AdReporter.getInstance().reportError(
                        NativeBannerAd.this.activity,
                        "NATIVE_BANNER",
                        "PlayError code=" + ret + ", msg=" + msg
                    );
                }
            });
        }
    }

    @Override
    public void close() {
        if(!loaded) return;
        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
        if (adData != null) {
            adData.release();
            adData = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        AdViewRenderer.release();
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView = null;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        if (this.loaded) {
            this.close();
        }
        this.activity = null;
    }

    @Override
    public void show() {
        if (loaded) {
            loadAd();
        }
    }
}
