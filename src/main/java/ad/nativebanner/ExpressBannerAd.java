/*
 * Loads one 320x50 dp template banner from the heytap SDK and lays it over the activity's decor
 * view, top or bottom as the config says. The SDK listener set up in the constructor drives
 * everything after a load: a load success attaches and renders the view, and a failure, a click, a
 * close or a failed render removes it. The fields templetAd, adView, container and loading are
 * shared by the listener and the public calls.
 */
package ad.nativebanner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;
import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.AdPosition;

import java.util.List;

import ad.bean.PriceInfo;
import ad.model.AdTypes;
import ad.report.AdReporter;
import ad.res.AdResources;
import ad.toast.AdErrorToast;
import ad.util.AdLogger;
import ad.util.PriceFormatter;
import app.ads3.AdListener;

/**
 * Express (template) banner: loadAndShow(true) loads it and shows it when it arrives, remove()
 * removes it. It sits where the banner does (config bannerVertical) and
 * tells AdManager as the other banners do: onSetUp once set up, onAdReady on arrival, onLoadFailed on
 * a failure, onAdClose when the player closes it.
 */
public class ExpressBannerAd {
    /**
     * The log tag is "HT_AD_ExpressBannerAd", the prefix followed by the simple class name.
     */
    public static final String TAG = "HT_AD_" + ExpressBannerAd.class.getSimpleName();

    private final Activity activity;
    private final String posId;
    private final AdListener callback;
    private NativeTempletAd templetAd;
    private INativeTempletAdView adView;
    private FrameLayout container;
    /**
     * True from loadAd until success or failure, so a second loadAndShow during a load is dropped.
     */
    private boolean loading;
    /**
     * One price object serves every show and click, and each show overwrites its eCPM.
     */
    private final PriceInfo price = new PriceInfo(0d, 0d, "CNY", "");

    public ExpressBannerAd(Activity activity, String posId, AdListener callback) {
        this.activity = activity;
        this.posId = posId;
        this.callback = callback;
        // With an empty posId, templetAd stays null, so loadAndShow never loads and onSetUp is
        // never called.
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        NativeAdSize size = new NativeAdSize.Builder().setWidthInDp(320).setHeightInDp(50).build();
        templetAd = new NativeTempletAd(activity, posId, size, new INativeTempletAdListener() {
            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {
                loading = false;
                // An empty list, or a first view with no Android view, is reported as a load
                // failure.
                if (list == null || list.isEmpty() || list.get(0).getAdView() == null) {
                    callback.onLoadFailed();
                    return;
                }
                callback.onAdReady();
                // Any earlier banner is destroyed before the new one is attached, so only one is
                // ever on screen.
                remove();
                attach(list.get(0));
            }

            @Override
            public void onAdFailed(NativeAdError error) {
                loading = false;
                AdLogger.log(TAG, "onAdFailed code=" + error.code + ", msg=" + error.msg);
                AdErrorToast.showErrorToast(activity, error.code, "模板banner");
                callback.onLoadFailed();
                AdReporter.getInstance().reportError(activity, "EXPRESS_BANNER", "LoadFailed code=" + error.code + ", msg=" + error.msg);
            }

            @Override
            public void onAdShow(INativeTempletAdView view) {
                // The SDK gives the eCPM in cents, so 1234 is recorded as 12.34.
                price.setEcpm(PriceFormatter.format(view.getECPM()));
                AdReporter.getInstance().reportShow(activity, AdTypes.AdType.BANNER, posId, price);
            }

            @Override
            public void onAdClick(INativeTempletAdView view) {
                AdReporter.getInstance().reportClick(activity, AdTypes.AdType.BANNER, posId, price);
                // A click takes the banner down but, unlike a close, does not call onAdClose.
                remove();
            }

            @Override
            public void onAdClose(INativeTempletAdView view) {
                remove();
                callback.onAdClose();
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView view) {
            }

            @Override
            public void onRenderFailed(NativeAdError error, INativeTempletAdView view) {
                AdReporter.getInstance().reportError(activity, "EXPRESS_BANNER", "onRenderFailed code=" + error.code + ", msg=" + error.msg);
                // A render that fails after attaching is removed and counted as a load failure.
                remove();
                callback.onLoadFailed();
            }
        });
        // Called only once the SDK ad object exists.
        callback.onSetUp();
    }

    private void attach(INativeTempletAdView view) {
        adView = view;
        // The inflated layout wraps the SDK view so it can be removed from the decor view as one
        // unit.
        container = (FrameLayout) LayoutInflater.from(activity).inflate(AdResources.LayoutIds.com_ht_adsdk_layout_native_express, null);
        container.addView(view.getAdView());
        // Only the exact value "TOP" puts the banner at the top, and any other value, null
        // included, puts it at the bottom.
        int vertical = AdPosition.Vertical.TOP.name().equals(AdConfigHolder.config.getBannerVertical()) ? Gravity.TOP : Gravity.BOTTOM;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(container,
                new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL | vertical));
        // Rendering happens after attaching, and its result comes back in onRenderSuccess or
        // onRenderFailed.
        view.render();
    }

    /** Loads the banner and shows it when it arrives (true is the only value passed). */
    public void loadAndShow(boolean visible) {
        if (templetAd == null || loading) return;
        loading = true;
        templetAd.loadAd();
    }

    /** Removes the banner shown. */
    public void remove() {
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        // Nulling container and adView lets remove run again harmlessly, as the listener calls it
        // several times.
        container = null;
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
