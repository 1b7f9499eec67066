// Stand-in for the vendor ad SDK (com.heytap.msp.mobad), which is not served: only the members that the app calls.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import java.util.Collections;

/** A template ad: each load delivers one view, which the app places and then renders. */
public class NativeTempletAd {
    private final Activity activity;
    private final String posId;
    private final INativeTempletAdListener listener;
    private boolean destroyed;

    /**
     * The size is ignored, so the view's size comes only from where the app places it, where the
     * SDK builds the template to the size asked for.
     */
    public NativeTempletAd(Activity activity, String posId, NativeAdSize size, INativeTempletAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        Placeholder.answer(() -> destroyed, posId,
                () -> listener.onAdFailed(new NativeAdError(Placeholder.BAD_POS_ID, Placeholder.NO_POS_ID)),
                () -> listener.onAdSuccess(Collections.singletonList(new AdView())));
    }

    public void destroyAd() {
        destroyed = true;
    }

    private final class AdView implements INativeTempletAdView {
        private View view;
        private boolean gone;

        @Override
        public View getAdView() {
            if (view == null && !gone) {
                view = Placeholder.view(activity, 0xFF6A1B9A, "模板广告 " + posId,
                        () -> listener.onAdClick(this), "关闭", () -> listener.onAdClose(this));
            }
            return view;
        }

        @Override
        public void render() {
            Placeholder.MAIN.post(() -> {
                if (gone) return;
                listener.onRenderSuccess(this);
                listener.onAdShow(this);
            });
        }

        @Override
        public void destroy() {
            gone = true;
            Placeholder.remove(view);
            view = null;
        }

        @Override
        public int getECPM() {
            return Placeholder.ECPM;
        }
    }
}
