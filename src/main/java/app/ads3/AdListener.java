/*
 * Callback contract with four hooks for an ad's load failure, setup, close and readiness.
 */
package app.ads3;

public interface AdListener {
    void onLoadFailed();
    void onSetUp();
    void onAdClose();
    void onAdReady();

}
