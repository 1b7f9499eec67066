package ad.api;

import loader.BaseAdLoader;

/** An interstitial or full-screen video: setAutoRefresh(b) loads, and shows when ready if b. */
public interface AdBanner extends BaseAdLoader {
    void show();

    void hide();

    boolean isVisible();

    void setAutoRefresh(boolean showWhenReady);
}
