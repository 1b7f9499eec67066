package ad.listener;

/**
 * Events of an interstitial or full-screen video; each does nothing unless overridden.
 */
public class FullScreenAdListener {
    public void onShow() {
    }

    public void onClick() {
    }

    public void onClosed() {
    }

    public void onLoadError() {
    }
}
