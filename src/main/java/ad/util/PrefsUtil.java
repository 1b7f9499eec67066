/*
 * Reads and writes flags and counters in one private SharedPreferences file, "ht_adsdk".
 */
package ad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the launcher keeps between runs: consent (KEY_PRIVACY), the finished unzip (KEY_UNZIP_DATA)
 * and the count of permission requests.
 */
public class PrefsUtil {
    /**
     * Every accessor goes through this single file, so keys from different callers share one
     * namespace.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ht_adsdk", Context.MODE_PRIVATE);
    }

    public static boolean isPrivacyAgreed(Context context) {
        // Reads false until a value is stored, so a fresh install counts as not agreed and not
        // unzipped.
        return prefs(context).getBoolean("KEY_PRIVACY", false);
    }

    public static boolean isDataUnzipped(Context context) {
        return prefs(context).getBoolean("KEY_UNZIP_DATA", false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply stores the value in memory at once and writes it to disk in the background, so a
        // crash right after may lose it.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
