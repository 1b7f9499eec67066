/*
 * Reads and writes longs and strings in one private SharedPreferences file named by NAME. Each
 * call looks the file up again through prefs, and the writers use apply, so they return before the
 * value reaches disk.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The statistics SDK's own preferences file.
 */
public final class SpStorage {

    public static final String NAME = "oplus_track";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        // apply makes the value readable at once from memory, while the disk write happens in the
        // background.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
