// Stand-in for the vendor ad SDK (com.heytap.msp.mobad), which is not served: only the members that the app calls.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

/** Shows over the whole window; a tap on the ad is a click and closes it, as a landing page would. */
public class InterstitialAd {
    private final Activity activity;
    private final String posId;
    private IInterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;
    private View shown;

    public InterstitialAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public int getECPM() {
        return Placeholder.ECPM;
    }

    public void loadAd() {
        Placeholder.answer(() -> destroyed, posId, () -> listener.onAdFailed(Placeholder.BAD_POS_ID, Placeholder.NO_POS_ID), () -> {
            ready = true;
            listener.onAdReady();
        });
    }

    public void showAd() {
        if (!ready || destroyed || shown != null) return;
        ready = false;
        shown = Placeholder.view(activity, 0xFF2E7D32, "插屏广告 " + posId, () -> {
            hide();
            listener.onAdClick();
        }, "关闭", () -> {
            hide();
            listener.onAdClose();
        });
        Placeholder.cover(activity, shown);
        listener.onAdShow();
    }

    private void hide() {
        Placeholder.remove(shown);
        shown = null;
    }

    public void destroyAd() {
        destroyed = true;
        hide();
    }
}
