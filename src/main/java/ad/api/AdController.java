package ad.api;

import android.app.Activity;

import com.ht.adsdk.core.boot.HTLifecycle;

/**
 * The ad orchestration as the shell drives it. The names are those its callers use: setDebugMode
 * turns banners on or off, isAdAvailable shows the ads of a scene, isActivityAllowed asks to exit.
 */
public interface AdController {
    void setDebugMode(boolean bannerOn);

    boolean isActivityAllowed(Activity activity);

    boolean isAdAvailable(Integer scene);

    void onHeartbeat();

    HTLifecycle.ActivityCallback getActivityCallback();

    HTLifecycle.ActivityConsumer getActivityConsumer();
}
