/*
 * Resolves the app code lazily. getAppCode returns the cached volatile value; failing that it
 * loads from SpStorage, and failing that from the manifest meta-data. setAppCode overwrites both
 * the cache and storage. An empty result is not treated as found, so each later call tries both
 * sources again.
 */
package o00OOO0;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import storage.SpStorage;

/**
 * Keeps the app code given at init, in memory and in the statistics preferences. With none
 * stored, the code is the manifest's application meta-data "AppCode".
 */
public final class AppCodeManager {

    private static final String KEY = "AppCode";
    private static volatile String appCode;

    public static String getAppCode(Context context) {
        if (TextUtils.isEmpty(appCode)) {
            appCode = SpStorage.getString(context, KEY, "");
            if (appCode.isEmpty()) {
                appCode = getManifestAppCode(context);
            }
        }
        return appCode;
    }

    private static String getManifestAppCode(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object code = metaData == null ? null : metaData.get(KEY);
            // Any meta-data type is turned into text, so an integer value 123 gives "123"; a
            // missing bundle or key gives the empty string.
            return code == null ? "" : String.valueOf(code);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void setAppCode(Context context, String code) {
        appCode = code == null ? "" : code;
        SpStorage.putString(context, KEY, appCode);
    }
}
