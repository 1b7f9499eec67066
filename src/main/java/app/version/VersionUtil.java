/*
 * Locates an installed instant platform package and reads version numbers from its manifest
 * meta-data. getPlatformPackage caches the name found by findInstantPlatformPackage. The meta-data
 * readers getApiLevelMeta, getPlatformVersion, getBizVersion and getApiLevelPrefix look up that
 * package and return -1 when it is missing, the key is absent or not an Integer, or any exception
 * occurs. getVersionInfo and getApiVersionInfo join three of those numbers into a URL-encoded,
 * slash-separated string, or return "-1" if any of them is -1. isUrlVersionAllowed and
 * isMinVersionSatisfied compare a url's "min" query parameter with the platform version.
 */
package app.version;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import o00OO00O.PlatformChecker;

public class VersionUtil {
    private static final String TAG = "VersionUtil";
    /**
     * Built from getBrandName during class initialization, so StringUtil.decode runs the first
     * time this class is used.
     */
    public static String instantPlatformPackage =
            "com." + getBrandName() + ".instant.platform";
    /**
     * Same brand-based name with a ".tv" suffix, used only on the TV path of
     * findInstantPlatformPackage.
     */
    public static String instantPlatformTvPackage =
            "com." + getBrandName() + ".instant.platform.tv";

    /**
     * Volatile, so a name found on one thread is seen by others. An empty result never counts as
     * cached, so the package search repeats until one is found.
     */
    public static volatile String cachedPackageName;

    public static String getVersionName() {
        return "1.4.0_22030b1_230523";
    }

    public static String getVersionInfo(Context context) {
        if (isPlatformAvailable(context)) {
            int version = getPlatformVersion(context);
            int apiLevelMeta = getApiLevelMeta(context);
            int bizVersion = getBizVersion(context);
            // A -1 from any reader means that value could not be read, so the whole string falls
            // back to "-1".
            if (-1 != version && -1 != apiLevelMeta && -1 != bizVersion) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(apiLevelMeta).append("/").append(version).append("/").append(bizVersion);
                try {
                    // Encoding turns each "/" into "%2F": api_level 1040, platformVersion 120 and
                    // biz_version 3 give "1040%2F120%2F3".
                    return URLEncoder.encode(stringBuilder.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Java platforms must support UTF-8, so this unencoded fallback only satisfies
                    // the checked exception.
                    return stringBuilder.toString();
                }
            }
        }
        return "-1";
    }

    public static boolean isPlatformVersionAtLeast(Context context, int platformVersion) {
        return getPlatformVersion(context) >= platformVersion;
    }

    public static boolean isMinVersionSatisfied(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String minVersion = uri.getQueryParameter("min");
                if (!TextUtils.isEmpty(minVersion)) {
                    try {
                        int minVersionCode = Integer.parseInt(minVersion);
                        // Values below 100 are refused outright, so min=50 returns false. min=105
                        // returns true only when platformVersion is at least 105; with no platform
                        // the version is -1 and the result is false.
                        if (minVersionCode >= 100 && isPlatformVersionAtLeast(context, minVersionCode)) {
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        LogUtil.e(TAG, e);
                    }
                }
            }
        }
        return false;
    }

    public static boolean isPlatformAvailable(Context context) {
        // True when the cache or findInstantPlatformPackage yields a non-empty package name.
        return !TextUtils.isEmpty(VersionUtil.getPlatformPackage(context));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean isInstall = false;
        try {
            // getApplicationInfo throws for a package that is not installed, and the catch turns
            // that into false.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                isInstall = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return isInstall;
    }

    public static String getBrandName() {
        // The brand segment comes from StringUtil.decode of a fixed string and feeds both package
        // name fields above.
        return StringUtil.decode("bmVhcm1l");
    }

    public static boolean isUrlVersionAllowed(Context context, String url) {
        // An empty url, or one with no "min" substring anywhere, skips every check and is allowed.
        if (TextUtils.isEmpty(url) || !url.contains("min")) {
            return true;
        }
        // A url that contains "min" only in its path or in another parameter's name reaches here
        // with no min value and is allowed below.
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        // A url without a "min" value is always allowed
        boolean isVersionAllowed = TextUtils.isEmpty(uri.getQueryParameter("min"))
                || isMinVersionSatisfied(context, url);
        if (!isVersionAllowed) {
            return false;
        }
        return true;
    }

    public static int getPackageVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Reads the version code of the platform package itself rather than its meta-data.
            // Only NameNotFoundException is caught here, unlike the meta-data readers, which catch
            // every Exception.
            PackageInfo packageInfo = packageManager.getPackageInfo(VersionUtil.getPlatformPackage(context), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            LogUtil.e(TAG, exception);
        }
        return -1;
    }

    public static String getPlatformPackage(Context context) {
        if (!TextUtils.isEmpty(cachedPackageName)) {
            return cachedPackageName;
        } else {
            cachedPackageName = findInstantPlatformPackage(context);
            return cachedPackageName;
        }
    }

    // Returns the first four digits of the platform's api_level meta-data
    public static int getApiLevelPrefix(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(VersionUtil.getPlatformPackage(context), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                // metaData is null when the package declares no meta-data; the resulting
                // NullPointerException is caught below and gives -1.
                Object object = applicationInfo.metaData.get("api_level");
                if (object != null && (object instanceof Integer)) {
                    // Keeps the first four characters of the decimal form, so 10400 gives 1040. A
                    // value shorter than four characters makes substring throw, which the catch
                    // below turns into -1.
                    String apiLevel = String.valueOf(object).substring(0, 4);
                    return Integer.parseInt(apiLevel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getApiVersionInfo(Context context) {
        int apiLevelPrefix = getApiLevelPrefix(context);
        int apiLevelMeta = getApiLevelMeta(context);
        int bizVersion = getBizVersion(context);
        if (-1 != apiLevelPrefix && -1 != apiLevelMeta && -1 != bizVersion) {
            StringBuilder stringBuilder = new StringBuilder();
            // Same layout as getVersionInfo, but with the four-character api_level prefix in the
            // middle slot: 10400, 1040 and 3 give "10400%2F1040%2F3".
            stringBuilder.append(apiLevelMeta).append("/").append(apiLevelPrefix).append("/").append(bizVersion);
            try {
                return URLEncoder.encode(stringBuilder.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return stringBuilder.toString();
            }
        }
        return "-1";
    }

    public static int getApiLevelMeta(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(VersionUtil.getPlatformPackage(context), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object object = applicationInfo.metaData.get("api_level");
                if (object != null && (object instanceof Integer)) {
                    return (int) object;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return -1;
    }

    public static int getPlatformVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(VersionUtil.getPlatformPackage(context), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object object = applicationInfo.metaData.get("platformVersion");
                if (object != null && (object instanceof Integer)) {
                    return (int) object;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return -1;
    }

    public static int getBizVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(VersionUtil.getPlatformPackage(context), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Object object = applicationInfo.metaData.get("biz_version");
                if (object != null && (object instanceof Integer)) {
                    return (int) object;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return -1;
    }

    // Picks the installed instant platform package, preferring the oplus one
    public static String findInstantPlatformPackage(Context context) {
        // Phone is checked before TV, so a device reported as both gets only a phone package; on
        // neither, the result is empty.
        if (PlatformChecker.isPhonePlatform()) {
            // On each form factor the hard-coded name is tried before the brand-based one built
            // from getBrandName.
            if (isPackageInstalled(context, "com.oplus.instant.platform")) {
                return "com.oplus.instant.platform";
            }
            if (isPackageInstalled(context, instantPlatformPackage)) {
                return instantPlatformPackage;
            }
        } else if (PlatformChecker.isTvPlatform()) {
            if (isPackageInstalled(context, "com.oplus.instant.platform.tv")) {
                return "com.oplus.instant.platform.tv";
            }
            if (isPackageInstalled(context, instantPlatformTvPackage)) {
                return instantPlatformTvPackage;
            }
        }
        return "";
    }

}
