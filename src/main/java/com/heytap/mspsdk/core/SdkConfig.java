/*
 * Holds one instance per application context. It reads the package name and version from the app's
 * own PackageManager entry on every call. The two feature flags are public statics that every
 * instance shares; both default to true, and any code may change them.
 */
package com.heytap.mspsdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The SDK's settings. The SDK runs inside this app, so its package and version are the app's.
 */
public final class SdkConfig {

    private static SdkConfig instance;
    private final Context context;
    /**
     * These flags are static, so changing one affects every instance, including one made later.
     */
    public static boolean localInvokeEnabled = true;
    public static boolean processInterceptEnabled = true;

    private SdkConfig(Context context) {
        this.context = context;
    }

    /**
     * One instance for the application context it was asked with.
     */
    public static synchronized SdkConfig getInstance(Context context) {
        // Keeping the application context avoids holding a short-lived context such as an
        // Activity.
        Context appContext = context.getApplicationContext();
        // Contexts are compared by reference. A different application context replaces the
        // instance; an equal one reuses it.
        if (instance == null || instance.context != appContext) {
            instance = new SdkConfig(appContext);
        }
        return instance;
    }

    public static boolean isProcessInterceptEnabled() {
        return processInterceptEnabled;
    }

    public boolean isLocalInvokeEnabled() {
        return localInvokeEnabled;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public int getVersionCode() {
        PackageInfo info = packageInfo();
        // A missing package gives version code 0 instead of an exception.
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = packageInfo();
        // A missing package gives an empty version name.
        return info == null ? "" : info.versionName;
    }

    private PackageInfo packageInfo() {
        try {
            // Queried afresh on each call; nothing is cached.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
