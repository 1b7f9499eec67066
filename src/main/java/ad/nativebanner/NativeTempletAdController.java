/*
 * Shows a platform native template ad as an overlay added to the activity's decor view. It runs
 * either as a plain positioned ad or in reward mode, which adds close and claim buttons and pauses
 * the game while shown. Four flags drive loading and showing: isLoadingAd guards a load in flight,
 * pendingShow marks a loaded view not yet shown, isShown marks the overlay as up, and shouldShow
 * says whether a finished load should display at once. Construction starts a background load
 * through preload(false). show or showForReward later calls preload(true), and each clearPatch
 * removes the overlay and preloads the next ad.
 */
package ad.nativebanner;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.PositionOptions;
import com.ht.adsdk.core.model.Position;
import com.ht.adsdk.ya.Ads;

import java.util.List;

import ad.res.AdResources;

import ad.model.AdTypes;

import ad.api.AdDisplay;

import ad.listener.NativeAdListener;
import ad.listener.NativePatchAdListener;

import ad.util.AdLogger;
import ad.util.DisplayUtils;
import ad.util.PriceFormatter;

import ad.toast.AdErrorToast;

import ad.bean.PriceInfo;

import ad.report.AdReporter;

public class NativeTempletAdController implements AdDisplay {
    public static final String TAG = "HT_AD_" + NativeTempletAdController.class.getSimpleName();

    public Activity activity;
    public NativePatchAdListener callback;
    public String placeId;
    public NativeAdListener adListener;

    /**
     * Set when a load returns a view that has not been displayed yet; showPatch clears it both
     * when it displays and when it finds no view.
     */
    public boolean pendingShow = false;
    public boolean isShown = false;
    public boolean isLoadingAd = false;
    /**
     * Read by onAdSuccess to decide whether a finished load displays at once; load() clears it
     * before removing a shown patch.
     */
    public boolean shouldShow = false;
    /**
     * Reward mode shows the claim area and a coloured backdrop and pauses the game while shown. It
     * also keeps the overlay up when the SDK view itself is released.
     */
    public boolean isReward;
    public Position position;
    /**
     * Only the ecpm is updated, taken from each loaded view; the whole object goes with every show
     * report.
     */
    public PriceInfo price = new PriceInfo(0.0d, 0.0d, "CNY", "");
    public INativeTempletAdView mINativeTempletAdView;

    /**
     * Pixel width given to the ad view: the shorter screen side less 32 dp on each side, so the
     * same value fits either orientation.
     */
    public int adWidth;
    public LinearLayout adPatchView;
    public INativeTempletAdListener listener;
    public NativeTempletAd nativeTempletAd;
    public NativeAdSize nativeAdSize;
    /**
     * One set of params is reused for every show: applyPosition rewrites its gravity and margins,
     * and showPatch sets its width before the ad view is added with it.
     */
    public FrameLayout.LayoutParams layoutParams;

    public NativeTempletAdController(Activity activity, String placeId, NativeAdListener adListener) {
        // Loading begins during construction, because initAd ends with preload(false), so an ad
        // may already be pending when show is first called.
        this.activity = activity;
        this.placeId = placeId;
        this.adListener = adListener;
        initAd();
    }

    @Override
    public void showForReward(NativePatchAdListener callback) {
        if (nativeTempletAd == null) return;
        this.callback = callback;
        // showForReward always uses reward mode, centered with zero margins, and then requests a
        // show.
        isReward = true;
        position = new Position(PositionOptions.Pos.CENTER.name(), PositionOptions.Align.CENTER.name(), 0, 0);
        applyPosition(position);
        // Runs on the UI thread because preload may reach showPatch, which adds views to the
        // window.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preload(true);
            }
        });
    }

    @Override
    public void show(Position position, boolean isReward) {
        if (nativeTempletAd == null) return;
        // With the callback dropped, no patch callbacks fire for ads shown this way, unlike
        // showForReward.
        this.callback = null;
        this.position = position;
        this.isReward = isReward;
        applyPosition(position);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preload(true);
            }
        });
    }


    @Override
    public void load() {
        // This does not fetch directly. When a patch is shown, clearPatch removes it and its
        // closing preload(false) starts the next fetch; shouldShow is cleared first so that fetch
        // does not display on its own.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shouldShow = false;
                clearPatch();
            }
        });
    }

    @Override
    public void preload(boolean show) {
        if (nativeTempletAd == null) return;
        shouldShow = show;
        // preload doubles as the show request. shouldShow records whether to display, and
        // nothing happens while a load is in flight or a patch is up. If an ad is already pending,
        // true shows it and false keeps it. With none pending, a load starts, so false only
        // preloads.
        if (!isLoadingAd && !isShown) {
            if (pendingShow) {
                if (show) showPatch();
                return;
            }
            // Set before loadAd so that a second call arriving before the SDK answers is ignored.
            isLoadingAd = true;
            nativeTempletAd.loadAd();
        }
    }

    @Override
    public void destroy() {
        // Releases the held ad view before the ad object, then drops the activity reference.
        if (mINativeTempletAdView != null) {
            mINativeTempletAdView.destroy();
            mINativeTempletAdView = null;
        }
        if (nativeTempletAd != null) {
            nativeTempletAd.destroyAd();
        }
        activity = null;
    }

    public void onStop() {

    }

    public final void initAd() {
        // Without a place id no ad object is created, so nativeTempletAd stays null and show,
        // showForReward and preload all return at once.
        if (TextUtils.isEmpty(placeId)) {
            return;
        }
        int dp = DisplayUtils.dpToPx(activity, 32.0f);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // For a 1080 x 2340 screen where 32 dp comes to 96 px, adWidth = min(2340, 1080) - 2 * 96
        // = 888.
        adWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels) - (dp * 2);
        // Height stays WRAP_CONTENT; the width is overwritten with adWidth in showPatch, and
        // applyPosition sets gravity and margins.
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listener = new INativeTempletAdListener() {
            @Override
            public void onAdClose(INativeTempletAdView patchAdView) {
                AdLogger.d(TAG, "onAdClose");
                // A close from the SDK only releases the view; in reward mode the overlay stays
                // until one of its buttons is pressed.
                releaseView();
            }

            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {
                AdLogger.d(TAG, "onAdSuccess size=" + (list != null ? list.size() : "null"));
                isLoadingAd = false;
                // Only the first view is used, and any earlier view is destroyed before it is
                // replaced. An empty or null list clears isLoadingAd without setting pendingShow,
                // so the next preload starts a new load.
                if (list != null && list.size() > 0) {
                    pendingShow = true;
                    if (mINativeTempletAdView != null) {
                        mINativeTempletAdView.destroy();
                    }
                    mINativeTempletAdView = list.get(0);
                    if (mINativeTempletAdView != null) {
                        price.setEcpm(PriceFormatter.format(mINativeTempletAdView.getECPM()));
                    }
                    // This is how a preload(true) that had to start a load ends up displaying the
                    // result.
                    if (shouldShow) {
                        showPatch();
                    }
                }
            }

            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                // releaseView cannot start a new load here. In non-reward mode clearPatch returns
                // because nothing is shown, and in reward mode it is not called, so a failed load
                // waits for the next preload.
                isLoadingAd = false;
                AdLogger.d(TAG, "onAdFailed:code=" + nativeAdError.code + ",msg=" + nativeAdError.msg);
                AdErrorToast.showErrorToast(activity, nativeAdError.code, "模板信息流");
                releaseView();
                if (callback != null) callback.onPatchFail();
                AdReporter.getInstance().reportError(activity, "NATIVE_EXPRESS", "LoadFailed code=" + nativeAdError.code + ", msg=" + nativeAdError.msg);
            }

            @Override
            public void onAdClick(INativeTempletAdView patchAdView) {
                AdLogger.d(TAG, "onAdClick");
                // A click releases the ad view, which in non-reward mode also removes the overlay
                // and preloads the next ad.
                releaseView();
                adListener.onAdClick();
                AdReporter.getInstance().reportClick(activity, AdTypes.AdType.DRAW, placeId, null);
            }

            @Override
            public void onRenderFailed(NativeAdError error, INativeTempletAdView patchAdView) {
                AdReporter.getInstance().reportError(activity, "NATIVE_EXPRESS", "onRenderFailed code=" + error.code + ", msg=" + error.msg);
                AdLogger.d(TAG, "onRenderFailed");
                releaseView();
                if (callback != null) callback.onPatchFail();
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView patchAdView) {
                // Only logged; visibility is handled through onAdShow.
                AdLogger.d(TAG, "onRenderSuccess");
            }

            @Override
            public void onAdShow(INativeTempletAdView patchAdView) {
                AdLogger.d(TAG, "mINativeTempletAdView, ecpm=" + price.getEcpm());
                adListener.onAdShow();
                if (callback != null) callback.onPatchShow();
                // The lambda passed as the last argument does nothing.
                AdReporter.getInstance().reportShow(activity, AdTypes.AdType.DRAW, placeId, price, picProps -> {

                });
            }
        };
        nativeAdSize = new NativeAdSize.Builder().setWidthInDp(1080).setHeightInDp(1920).build();
        nativeTempletAd = new NativeTempletAd(activity, placeId, nativeAdSize, listener);
        preload(false);
    }

    private void onCloseClick(View view) {
        clearPatch();
        // clearPatch runs first, so the game resumes before the close is reported. adListener hears of
        // it only in reward mode.
        if (isReward) adListener.onAdClose();
        if (callback != null) callback.onPatchClose();
    }

    /**
     * Same teardown as closing, but the patch callback hears a confirm instead of a close.
     */
    private void onRewardClick(View view) {
        clearPatch();
        if (isReward) adListener.onAdClose();
        if (callback != null) callback.onPatchConfirm();
    }

    public final void clearPatch() {
        // Returns unless the overlay is up, so repeated calls neither resume the game nor trigger
        // another load.
        if (!isShown) return;
        if (isReward) {
            try {
                // Wrapped so a failure in the game bridge is only logged and teardown still runs;
                // gamePause in showPatch is guarded the same way.
                Ads.gameResume();
            } catch (Throwable th) {
                AdLogger.e(TAG, "gameResume");
            }
        }

        // The overlay is detached from the window before its children are removed, and the
        // reference is dropped, so the next show inflates a fresh layout.
        if (adPatchView != null && adPatchView.getParent() != null) {
            ((ViewGroup) adPatchView.getParent()).removeView(adPatchView);
        }
        if (adPatchView != null) {
            adPatchView.removeAllViews();
            adPatchView = null;
        }
        if (mINativeTempletAdView != null) {
            mINativeTempletAdView.destroy();
            mINativeTempletAdView = null;
        }
        isShown = false;
        // Starts the next load without displaying it; preload(false) sets shouldShow to false, so
        // the result only sets pendingShow.
        preload(false);
    }

    public final void releaseView() {
        // Only the SDK view is destroyed here; if clearPatch follows, its own destroy step finds
        // null and skips.
        if (mINativeTempletAdView != null) {
            mINativeTempletAdView.destroy();
            mINativeTempletAdView = null;
        }
        if (!isReward) {
            clearPatch();
        }
    }

    public final ViewGroup getDecorView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    public void showPatch() {
        // Reached from preload(true) with a pending ad, or from onAdSuccess when shouldShow is
        // set.
        if (isShown) return;

        //广告View为空时不展示
        View adView = mINativeTempletAdView != null ? mINativeTempletAdView.getAdView() : null;
        if (adView == null) {
            // Clearing pendingShow makes the next preload start a fresh load instead of
            // retrying an empty view.
            pendingShow = false;
            return;
        }

        adPatchView = (LinearLayout) LayoutInflater.from(activity).inflate(AdResources.LayoutIds.com_ht_adsdk_layout_native_patch, null);
        LinearLayout ll = adPatchView.findViewById(AdResources.Ids.patch_linear_layout);
        ImageView btnPatchClose = adPatchView.findViewById(AdResources.Ids.btn_rest_close);
        ImageView btnClaim = adPatchView.findViewById(AdResources.Ids.btn_claim);
        TextView title = adPatchView.findViewById(AdResources.Ids.patch_title);
        TextView content = adPatchView.findViewById(AdResources.Ids.patch_content);
        // Both buttons remove the overlay; they differ only in which patch callback they fire.
        btnPatchClose.setOnClickListener(this::onCloseClick);
        btnClaim.setOnClickListener(this::onRewardClick);
        // Title and content come from static fields on Ads; when a field is null the layout's own
        // text stays.
        if (Ads.patchTitle != null) {
            title.setText(Ads.patchTitle);
        }
        if (Ads.patchContent != null) {
            content.setText(Ads.patchContent);
        }

        FrameLayout adReward = adPatchView.findViewById(AdResources.Ids.patch_reward);
        FrameLayout container = adPatchView.findViewById(AdResources.Ids.patch_ad_view);
        if (isReward) {
            // A clickable backdrop consumes taps instead of passing them to views beneath it.
            ll.setClickable(true);
            adReward.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adReward.getLayoutParams();
            //广告竖屏方位
            if (AdConfigHolder.INSTANCE.getOrientation().equals(1)) {
                // Orientation value 1 stacks ad and claim area in a column with a 120 px gap above
                // the claim area; any other value puts them in a row with the gap on the left.
                layoutParams.setMargins(0, 120, 0, 0);
                ll.setOrientation(LinearLayout.VERTICAL);
            } else {
                layoutParams.setMargins(120, 0, 0, 0);
                ll.setOrientation(LinearLayout.HORIZONTAL);
            }
            ll.setBackgroundColor(Color.parseColor("#99000000"));
            adReward.setLayoutParams(layoutParams);
        } else {
            adReward.setVisibility(View.GONE);
            // Without the claim area the container's params are widened to fill its parent.
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        // This is the field set by applyPosition, not the local params of the reward branch, whose
        // scope has ended. The ad view is added with adWidth and the chosen gravity and margins.
        layoutParams.width = adWidth;
        container.addView(adView, layoutParams);

        getDecorView(activity).setVisibility(View.VISIBLE);
        getDecorView(activity).addView(adPatchView);
        // render is called only after the overlay is attached to the window, and isShown is set
        // after both.
        mINativeTempletAdView.render();
        isShown = true;
        if (isReward) {
            try {
                Ads.gamePause();
            } catch (Throwable th) {
                AdLogger.e(TAG, "gamePause error");
            }
        }
        // Cleared last so this ad is not shown again by a later preload; the next one comes from
        // the load that clearPatch starts.
        pendingShow = false;
    }

    public void applyPosition(Position position) {
        // Each margin is halved before dpToPx. For CENTER with marginTop -40, gravity becomes
        // CENTER_VERTICAL and bottomMargin becomes dpToPx(20); for TOP or BOTTOM a negative
        // marginTop is ignored.
        int gravity;
        // The params are shared by every show, so an earlier show's margins go first.
        this.layoutParams.setMargins(0, 0, 0, 0);
        if (position.pos.equals(PositionOptions.Pos.TOP.name())) {
            gravity = Gravity.TOP;
            if (position.marginTop > 0) {
                this.layoutParams.topMargin = DisplayUtils.dpToPx(this.activity, ((float) position.marginTop / 2.0f));
            }
        } else if (position.pos.equals(PositionOptions.Pos.BOTTOM.name())) {
            // BOTTOM still reads marginTop, applying it as the distance from the bottom edge.
            gravity = Gravity.BOTTOM;
            if (position.marginTop > 0) {
                this.layoutParams.bottomMargin = DisplayUtils.dpToPx(this.activity, ((float) position.marginTop / 2.0f));
            }
        } else {
            gravity = Gravity.CENTER_VERTICAL;
            if (position.marginTop > 0) {
                this.layoutParams.topMargin = DisplayUtils.dpToPx(this.activity, ((float) position.marginTop / 2.0f));
            } else if (position.marginTop < 0) {
                this.layoutParams.bottomMargin = DisplayUtils.dpToPx(this.activity, (Math.abs(position.marginTop.floatValue()) / 2.0f));
            }
        }

        // Horizontal gravity is OR-ed onto the vertical one. For LEFT with marginLeft 30 the
        // result is TOP or CENTER_VERTICAL plus LEFT, with leftMargin = dpToPx(15); negatives
        // count only when centred.
        if (position.align.equals(PositionOptions.Align.LEFT.name())) {
            gravity |= Gravity.LEFT;
            if (position.marginLeft > 0) {
                this.layoutParams.leftMargin = DisplayUtils.dpToPx(this.activity, ((float) position.marginLeft / 2.0f));
            }
        } else if (position.align.equals(PositionOptions.Align.RIGHT.name())) {
            gravity |= Gravity.RIGHT;
            if (position.marginLeft > 0) {
                this.layoutParams.rightMargin = DisplayUtils.dpToPx(this.activity, ((float) position.marginLeft / 2.0f));
            }
        } else {
            gravity |= Gravity.CENTER_HORIZONTAL;
            if (position.marginLeft > 0) {
                this.layoutParams.leftMargin = DisplayUtils.dpToPx(this.activity, ((float) position.marginLeft / 2.0f));
            } else if (position.marginLeft < 0) {
                this.layoutParams.rightMargin = DisplayUtils.dpToPx(this.activity, (Math.abs(position.marginLeft.floatValue()) / 2.0f));
            }
        }
        this.layoutParams.gravity = gravity;
    }
}
