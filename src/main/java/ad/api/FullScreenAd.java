package ad.api;

import loader.BaseAdLoader;

/** An interstitial or full-screen video: preload(b) loads, and shows when ready if b. */
public interface FullScreenAd extends BaseAdLoader {
    void show();

    void hide();

    boolean isInitialized();

    void preload(boolean showWhenReady);
}
