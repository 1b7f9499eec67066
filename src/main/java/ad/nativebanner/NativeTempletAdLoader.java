/*
 * Loads one native template ad through the heytap mobad SDK and attaches it to the activity's
 * decor view at a place taken from AdConfigHolder. Construction computes the container's layout
 * parameters and creates the SDK loader with a listener. preload starts a request, onAdSuccess
 * keeps the first returned view and calls play if the caller asked for a visible ad, and play
 * inflates a container, adds it to the decor view and asks the SDK to render. Show, click and
 * close callbacks update HTMonitor, report to AdReporter and notify the NativeAdListener, while
 * hide and destroy tear the view down through clearAdViews.
 */
package ad.nativebanner;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;
import com.ht.adsdk.core.CoreResources;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.AdPosition;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.manager.handler.HTHandler;

import java.util.List;

import ad.res.AdResources;

import app.ads2.AdManager;

import ad.model.AdTypes;

import ad.api.TemplateAd;

import ad.listener.NativeAdListener;

import ad.util.AdLogger;
import ad.util.DisplayUtils;
import ad.util.PriceFormatter;

import ad.bean.PriceInfo;

import ad.report.AdReporter;

import ad.toast.AdErrorToast;

/** 原生模板 */
public class NativeTempletAdLoader implements TemplateAd {

    private static final String TAG = "HT_AD_" + NativeTempletAdLoader.class.getSimpleName();
    private Activity activity;
    // 是否已经加载完素材，还没渲染
    private boolean rendering = false;
    /**
     * View from the last successful load; preload requests only while it is null, and clearAdViews
     * destroys and clears it.
     */
    private INativeTempletAdView adView;
    private INativeTempletAdListener listener;
    private NativeTempletAd templetAd;
    private String slotId;
    private String posId;
    /**
     * Set only at the end of configureAdLayout, after templetAd exists.
     */
    private boolean configured;

    /** 模板容器 */
    private FrameLayout adContainer;
    // 广告尺寸信息
    private NativeAdSize adSize;
    /**
     * Positions adContainer within the decor view and is built once from configuration; play uses
     * a separate local LayoutParams to center the ad inside the container.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Set by onAdShow and cleared by clearAdViews; hide reads it to decide whether to decrement
     * fullScreenAdsShown.
     */
    private boolean adShown = false;
    /**
     * Blocks a second request while one is outstanding; onAdSuccess and onAdFailed clear it.
     */
    private boolean loading = false;
    /**
     * Last value passed to preload; when true, onAdSuccess calls play as soon as the view arrives.
     */
    private boolean visible = false;
    private NativeAdListener callback;
    /**
     * Starts at zero eCPM; onAdSuccess overwrites only the eCPM, and this same object is passed to
     * reportShow.
     */
    private PriceInfo price = new PriceInfo(0d, 0d, "CNY", "");

    /**
     * Everything is built here. If no template position id is configured, configured stays false:
     * play and destroy do nothing, preload only records the flag, and isReady and isShowing
     * return false.
     */
    public NativeTempletAdLoader(Activity activity, String slotId, NativeAdListener callback) {
        this.activity = activity;
        this.slotId = slotId;
        this.callback = callback;
        configureAdLayout();
    }

    private ViewGroup getDecorView(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        return rootView;
    }

    /**
     * Detaches the container before emptying it, then destroys the SDK view; each step is
     * null-checked, so it also works when nothing was loaded or attached.
     */
    private void clearAdViews() {
        if (adContainer != null && adContainer.getParent() != null) {
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            parent.removeView(adContainer);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        adShown = false;
    }

    /** 设置布局 */
    private void configureAdLayout() {
        // Without a template position id nothing below runs, so layoutParams, listener and
        // templetAd stay null.
        if (TextUtils.isEmpty(AdConfigHolder.INSTANCE.getNativeTemplatePosId())) {
            return;
        }
        DisplayUtils.dpToPx(activity, 10.0F);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int minWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);

        layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        String position = AdConfigHolder.INSTANCE.getNativeTemplatePosition();
        Integer offset = AdConfigHolder.INSTANCE.getNativeTemplateOffset();
        // Fixed mode is the configured value 1; only then do the position names move the container
        // vertically, otherwise they choose a horizontal side.
        boolean isFixed = AdConfigHolder.INSTANCE.getNativeTemplateFixedMode().equals(1);
        if (isFixed) {
            float margin = 0;
            int gravity = Gravity.CENTER_HORIZONTAL;
            // position and offset are dereferenced without null checks, so both must be configured
            // whenever a template position id is.
            if (position.equals(AdPosition.Vertical.TOP.name())) {
                gravity = gravity | Gravity.TOP;
                // Every margin is half the offset: position TOP with offset 40 gives gravity
                // CENTER_HORIZONTAL|TOP and a top margin of dpToPx(20).
                if (offset > 0) {
                    margin = offset / 2.0F;
                    layoutParams.topMargin = DisplayUtils.dpToPx(activity, margin);
                }
            } else if (position.equals(AdPosition.Vertical.BOTTOM.name())) {
                gravity = gravity | Gravity.BOTTOM;
                if (offset > 0) {
                    margin = offset / 2.0F;
                    layoutParams.bottomMargin = DisplayUtils.dpToPx(activity, margin);
                }
            } else {
                // 默认中心
                gravity = gravity | Gravity.CENTER_VERTICAL;
                if (offset > 0) {
                    margin = offset / 2.0F;
                    layoutParams.topMargin = DisplayUtils.dpToPx(activity, margin);
                } else if (offset < 0) {
                    margin = Math.abs(offset.floatValue()) / 2.0F;
                    layoutParams.bottomMargin = DisplayUtils.dpToPx(activity, margin);
                }
            }

            layoutParams.gravity = gravity;
        } else {
            float margin = 0;
            // Non-fixed mode centers vertically and maps TOP to START with a left margin and
            // BOTTOM to END with a right margin, halved as above.
            int gravity = Gravity.CENTER_VERTICAL;
            if (position.equals(AdPosition.Vertical.TOP.name())) {
                gravity = gravity | Gravity.START;
                if (offset > 0) {
                    margin = offset / 2.0F;
                    layoutParams.leftMargin = DisplayUtils.dpToPx(activity, margin);
                }
            } else if (position.equals(AdPosition.Vertical.BOTTOM.name())) {
                gravity = gravity | Gravity.END;
                if (offset > 0) {
                    margin = offset / 2.0F;
                    layoutParams.rightMargin = DisplayUtils.dpToPx(activity, margin);
                }
            } else {
                // Any other position centers both ways; positive offsets go to the left margin and
                // negative ones to the right.
                gravity = gravity | Gravity.CENTER_HORIZONTAL;
                if (offset > 0) {
                    margin = offset / 2.0F;
                    layoutParams.leftMargin = DisplayUtils.dpToPx(activity, margin);
                } else if (offset < 0) {
                    margin = Math.abs(offset.floatValue()) / 2.0F;
                    layoutParams.rightMargin = DisplayUtils.dpToPx(activity, margin);
                }
            }

            layoutParams.gravity = gravity;
        }
        // 模板广告回调
        listener = new INativeTempletAdListener() {

            // Passed to reportShow as a callback; it stores posId for load() and, for any non-null
            // id other than "0", stamps lastReportTime and sends message 45, delayed by
            // secondaryReportDelay when the id is "3" and by reportDelay otherwise.
            private void setPosIdAndReport(String posId) {
                NativeTempletAdLoader.this.posId = posId;
                if (posId != null && !posId.equals("0")) {
                    HTMonitor.lastReportTime = System.currentTimeMillis();
                    HTHandler.getInstance()
                            .send(
                                    45,
                                    posId.equals("3")
                                            ? AdConfigHolder.secondaryReportDelay
                                            : AdConfigHolder.reportDelay);
                }
            }

            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {
                AdLogger.log(TAG, "onAdSuccess size=" + (list != null ? list.size() : "null"));
                loading = false;
                // A null or empty list ends the request without touching adView or rendering.
                if (list == null || list.size() <= 0) {
                    return;
                }
                // A previous view is destroyed before the first entry replaces it; any further
                // entries are ignored.
                if (adView != null) {
                    adView.destroy();
                }
                adView = list.get(0);
                if (adView != null) {
                    price.setEcpm(PriceFormatter.format(adView.getECPM()));
                }
                // rendering marks a loaded view not yet attached; play consumes it.
                rendering = true;
                if (visible) {
                    play();
                }
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView view) {
                AdLogger.log(TAG, "onRenderSuccess");
            }

            @Override
            public void onRenderFailed(NativeAdError nativeAdError, INativeTempletAdView view) {
                AdReporter.getInstance().reportError(activity, "NATIVE_EXPRESS", "onRenderFailed code="+nativeAdError.code+", msg="+nativeAdError.msg);
                AdLogger.log(TAG, "onRenderFailed");
                // Clearing adView back to null lets the next preload start a fresh load.
                clearAdViews();
            }

            @Override
            public void onAdClick(INativeTempletAdView view) {
                AdLogger.log(TAG, "onAdClick");
                // A click removes the ad through hide(), which also counts as a hide in HTMonitor.
                hide();
                // callback is used without a null check here and in onAdShow and onAdClose, so the
                // constructor needs a non-null listener.
                callback.onAdClick();
                AdReporter.getInstance().reportClick(activity, AdTypes.AdType.NATIVE_XXL, slotId, null);
            }

            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                loading = false;
                AdLogger.log(TAG, "onAdFailed:code=" + nativeAdError.code + ",msg=" + nativeAdError.msg);
                AdErrorToast.showErrorToast(activity, nativeAdError.code, "模板信息流");
                // This resets adView to null so that a later preload can request again.
                clearAdViews();
                AdReporter.getInstance().reportError(activity, "NATIVE_EXPRESS", "LoadFailed code="+nativeAdError.code+", msg="+nativeAdError.msg);
            }

            @Override
            public void onAdShow(INativeTempletAdView view) {
                AdLogger.log(TAG, "mINativeTempletAdView, ecpm=" + price.getEcpm());
                // adShown lets hide undo exactly this increment; setAdShowing(true) holds until
                // hide sets it back.
                adShown = true;
                HTMonitor.fullScreenAdsShown.getAndIncrement();
                HTMonitor.setAdShowing(true);
                callback.onAdShow();

                // The shared price object carries the eCPM recorded in onAdSuccess.
                AdReporter.getInstance()
                        .reportShow(
                                activity,
                                AdTypes.AdType.NATIVE_XXL,
                                slotId,
                                price,
                                this::setPosIdAndReport);
            }

            @Override
            public void onAdClose(INativeTempletAdView view) {
                AdLogger.log(TAG, "onAdClose");
                // Closing also goes through hide(), which removes the container and updates the
                // monitors.
                hide();
                callback.onAdClose();
            }
        };

        // The requested size is always 1080 by 1920 dp, whatever the screen; the layout parameters
        // above only place the container.
        adSize =
                new NativeAdSize.Builder()
                        .setWidthInDp(1080)
                        .setHeightInDp(1920)
                        .build();
        // templetAd is created once here and reused by every preload.
        templetAd = new NativeTempletAd(activity, slotId, adSize, listener);
        configured = true;
    }

    @Override
    public void load() {
        // posId stays null until a show report supplies one through setPosIdAndReport, so before
        // the first show this passes null.
        AdManager.getInstance().loadAd(activity, AdTypes.AdType.NATIVE_XXL, posId);
    }

    @Override
    public boolean isReady() {
        // Reports only that configuration succeeded, not that an ad is loaded.
        return configured;
    }

    @Override
    public void hide() {
        // This detaches and destroys the current view. It then decrements
        // fullScreenAdsShown if onAdShow counted the view, and marks the ad as not showing.
        boolean counted = adShown;
        // adShown must be read before clearAdViews resets it.
        clearAdViews();
        /*********************** Monitors ************************************************************/
        if (counted) HTMonitor.fullScreenAdsShown.getAndDecrement();
        // These monitor updates happen even when nothing was shown.
        HTMonitor.lastHideTime = System.currentTimeMillis();
        HTMonitor.setAdShowing(false);
        /*********************** Monitors ************************************************************/
    }

    @Override
    public void play() {
        if (configured) {
            // A container already in a window means the ad is on screen, so a second play does
            // nothing.
            if (adContainer != null && adContainer.getParent() != null) return;
            if (!rendering) {
                // With no loaded view, play becomes a visible preload, and onAdSuccess calls play
                // again once the view arrives.
                preload(true);
                return;
            }
            final View adView = this.adView.getAdView();
            if (adView != null) {
                adContainer = (FrameLayout) LayoutInflater.from(activity).inflate(AdResources.LayoutIds.com_ht_adsdk_layout_native_express, null);
                // This local LayoutParams centers the ad inside the container; the field of the
                // same name places the container in the decor view.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                ViewGroup decorView = getDecorView(activity);
                decorView.setVisibility(View.VISIBLE);
                adContainer.addView(adView, layoutParams);
                // The size check is posted so it runs after layout, when getWidth and getHeight
                // are measured; only the two exact pixel sizes below get the gradient border.
                adView.post(new Runnable() {
                    @Override
                    public void run() {
                        int adViewWidth = adView.getWidth();
                        int adViewHeight = adView.getHeight();
                        AdLogger.log(TAG, " adView.getWidth()=" + adViewWidth + "he=" + adViewHeight);
                        if ((adViewWidth == 1080 && adViewHeight == 894)
                                || (adViewWidth == 960 && adViewHeight == 252)) {
                            adContainer.setBackgroundResource(CoreResources.Drawables.com_ht_adsdk_bg_border_gradient);
                        }
                    }
                });
                decorView.addView(adContainer, this.layoutParams);
                // render runs once the container is in the window; a render failure clears
                // everything through onRenderFailed.
                this.adView.render();
            }
            // Cleared even when getAdView returned null, so each load is attached at most once.
            rendering = false;
        }
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void preload(boolean visible) {
        // visible is stored even when no request starts, so a load already in flight uses the
        // latest value in onAdSuccess.
        this.visible = visible;
        // A request starts only when configured, nothing is pending, nothing awaits play and no
        // view is held; a held view must first be cleared by hide, a close, a failure or destroy.
        if (configured && !loading && !rendering && adView == null) {
            loading = true;
            templetAd.loadAd();
        }
    }

    @Override
    public boolean isShowing() {
        return configured && adShown;
    }

    @Override
    public int getViewIndex() {
        // Returns -1 when unconfigured, never played or detached, otherwise the container's child
        // index in its parent.
        if (configured && adContainer != null) {
            ViewParent parent = adContainer.getParent();
            if (parent == null) {
                return -1;
            }
            // 得到位置
            return ((ViewGroup) parent).indexOfChild(adContainer);
        }
        return -1;
    }

    @Override
    public void destroy() {
        if(!configured) {
            return;
        }
        // clearAdViews runs first so the SDK view is destroyed before the loader itself.
        clearAdViews();
        if (templetAd != null)
            templetAd.destroyAd();
        activity = null;
    }
}
