// Stand-in for the vendor ad SDK (com.heytap.msp.mobad), which is not served: only the members that the app calls.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

/** Loads on construction and covers the activity for SHOW_MILLIS, or until skipped. */
public class SplashAd {
    public static final long SHOW_MILLIS = 5000L;
    private final Activity activity;
    private final String posId;
    private final ISplashAdListener listener;
    private final Runnable dismiss = this::dismiss;
    private boolean destroyed;
    private View shown;

    public SplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
        Placeholder.answer(() -> destroyed, posId, () -> listener.onAdFailed(Placeholder.BAD_POS_ID, Placeholder.NO_POS_ID), this::show);
    }

    private void show() {
        shown = Placeholder.view(activity, 0xFFEF6C00, "开屏广告 " + posId, listener::onAdClick, "跳过", dismiss);
        Placeholder.cover(activity, shown);
        listener.onAdShow();
        Placeholder.MAIN.postDelayed(dismiss, SHOW_MILLIS);
    }

    private void dismiss() {
        if (shown == null) return;
        destroyAd();
        listener.onAdDismissed();
    }

    public void destroyAd() {
        destroyed = true;
        Placeholder.MAIN.removeCallbacks(dismiss);
        Placeholder.remove(shown);
        shown = null;
    }
}
