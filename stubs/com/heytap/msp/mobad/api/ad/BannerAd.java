// Stand-in for the vendor ad SDK (com.heytap.msp.mobad), which is not served: only the members that the app calls.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd {
    private final Activity activity;
    private final String posId;
    private final FrameLayout adView;
    private IBannerAdListener listener;
    private boolean destroyed;

    public BannerAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
        this.adView = new FrameLayout(activity);
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return adView;
    }

    /**
     * Gives the same fixed bid for every ad, where the SDK reports the price of the ad it loaded.
     */
    public int getECPM() {
        return Placeholder.ECPM;
    }

    public void loadAd() {
        Placeholder.answer(() -> destroyed, posId, () -> listener.onAdFailed(Placeholder.BAD_POS_ID, Placeholder.NO_POS_ID), () -> {
            adView.removeAllViews();
            adView.addView(Placeholder.view(activity, 0xFF1565C0, "横幅广告 " + posId,
                    () -> listener.onAdClick(), "关闭", () -> listener.onAdClose()));
            listener.onAdReady();
            listener.onAdShow();
        });
    }

    public void destroyAd() {
        destroyed = true;
        adView.removeAllViews();
    }
}
