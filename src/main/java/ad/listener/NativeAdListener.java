package ad.listener;

/**
 * Events of a template ad; each does nothing unless overridden.
 */
public class NativeAdListener {
    public void onAdShow() {
    }

    public void onAdClick() {
    }

    public void onAdClose() {
    }
}
