/*
 * Inflates a native ad layout into a detached FrameLayout when a position id is given and native
 * ads are enabled, and reports that result through isReady. Readiness is fixed at construction;
 * when it is true, a message with code 17 and no delay goes to HTHandler. load, show, start,
 * dismiss and setDuration have no effect, and pause and resume only flip a flag while ready.
 */
package ad.nativebanner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.manager.handler.HTHandler;

import ad.res.AdResources;

import ad.api.AdCountdown;

/** 原生广告，仅加载布局 */
public class NativePlaceholderAd implements AdCountdown {

    private static final String TAG = "HT_AD_" + NativePlaceholderAd.class.getSimpleName();
    private Activity activity;
    private boolean ready;
    private String posId;
    private boolean resumed = true;
    private FrameLayout container;

    public NativePlaceholderAd(final Activity activity, final String posId) {
        this.activity = activity;
        this.posId = posId;
        inflateLayout();
        if (ready) {
            HTHandler.getInstance().send(17, 0L);
        }
    }

    private void inflateLayout() {
        // A null or empty posId, or disabled native ads, leave ready false and the container null.
        if (TextUtils.isEmpty(posId) || !AdConfigHolder.INSTANCE.isNativeEnabled()) {
            this.ready = false;
            return;
        }
        container = (FrameLayout) LayoutInflater.from(activity).inflate(AdResources.LayoutIds.com_ht_adsdk_layout_native, null);
        AdConfigHolder.INSTANCE.getNativeLayoutStyle();
        AdConfigHolder.INSTANCE.getNativeLayoutWidth();
        AdConfigHolder.INSTANCE.getNativeLayoutHeight();
        this.ready = true;
    }

    private void reserved() {}

    @Override
    public boolean isReady() {
        return ready;
    }

    private void clearContainer() {
        container.removeAllViews();
    }

    @Override
    public void load() {

    }

    @Override
    public void show() {

    }

    @Override
    public void destroy() {
        activity = null;
    }

    @Override
    public void pause() {
        // Before a successful inflate these calls change nothing, so resumed stays true.
        if (ready) {
            resumed = false;
        }
    }

    @Override
    public void resume() {
        if (ready) {
            resumed = true;
        }
    }

    @Override
    public void setDuration(long time) {
    }

    @Override
    public boolean isFinished() {
        // Never reports finished, whatever pause, resume or setDuration did.
        return false;
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void start() {

    }
}
