package ad.report;

import android.app.Activity;

import ad.bean.PriceInfo;
import ad.model.AdTypes.AdType;
import ad.util.AdLogger;
import loader.BaseAdLoader;

/**
 * Reports each ad's shows, clicks and errors. No HT server is reached from this build, so each
 * report goes to the log (tag HT_AD_AdReporter), and a show's status answer is "0": no status.
 */
public class AdReporter {
    public static final String TAG = "HT_AD_" + AdReporter.class.getSimpleName();
    private static final AdReporter INSTANCE = new AdReporter();

    /** The status the server gives a shown ad: "0" none, "3" clicked, "4" waiting for a click. */
    public interface StatusCallback {
        void onStatus(String status);
    }

    public BaseAdLoader listener;

    public static AdReporter getInstance() {
        return INSTANCE;
    }

    public void setListener(BaseAdLoader listener) {
        this.listener = listener;
    }

    public void reportShow(Activity activity, AdType type, String posId, PriceInfo price, StatusCallback callback) {
        AdLogger.log(TAG, "show " + type + " " + posId + " " + price);
        if (callback != null) {
            callback.onStatus("0");
        }
    }

    public void reportShow(Activity activity, AdType type, String posId, PriceInfo price) {
        reportShow(activity, type, posId, price, null);
    }

    public void reportClick(Activity activity, AdType type, String posId, PriceInfo price) {
        AdLogger.log(TAG, "click " + type + " " + posId + " " + price);
    }

    public void reportError(Activity activity, String kind, String msg) {
        AdLogger.e(TAG, "error " + kind + " " + msg);
    }
}
