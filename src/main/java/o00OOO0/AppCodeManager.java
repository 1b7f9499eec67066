package o00OOO0;

import android.content.Context;

import storage.SpStorage;

/**
 * Keeps the app code given at init, in memory and in the statistics preferences.
 */
public final class AppCodeManager {

    private static final String KEY = "AppCode";
    private static volatile String appCode;

    public static String getAppCode(Context context) {
        if (appCode == null) {
            appCode = SpStorage.getString(context, KEY, "");
        }
        return appCode;
    }

    public static void setAppCode(Context context, String code) {
        appCode = code == null ? "" : code;
        SpStorage.putString(context, KEY, appCode);
    }
}
