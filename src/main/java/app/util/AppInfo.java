/*
 * Looks up facts about the running app through its Context and PackageManager: app code, version
 * name, package name and label. Each call reads them afresh.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import o00OOO0.AppCodeManager;

/**
 * The app facts that every statistics event carries.
 */
public final class AppInfo {

    /**
     * The app code given to OplusTrack.init.
     */
    public static String getAppId(Context context) {
        return AppCodeManager.getAppCode(context);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version instead of an exception.
            return "";
        }
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence; String.valueOf turns it into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
