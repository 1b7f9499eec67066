package app.ads3;

/**
 * Receives ad state changes; each method is one event with no arguments.
 */
public interface AdListener {
    void onAdShow();
    void onAdHide();
    void onAdClose();
    void onAdReady();

}
