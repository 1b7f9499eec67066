/*
 * Wraps one SharedPreferences file. Put and remove calls collect on a single editor, made at the
 * first edit. apply saves that batch in the background and ends it, so the next edit starts a new
 * batch.
 */
package com.heytap.mspsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file, with chained edits that apply together.
 */
public class SharedPrefs {
    private final SharedPreferences prefs;
    /**
     * Null between batches; editor() creates it on demand.
     */
    private SharedPreferences.Editor editor;

    public SharedPrefs(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    private SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public SharedPrefs putString(String key, String value) {
        editor().putString(key, value);
        return this;
    }

    public SharedPrefs putInt(String key, int value) {
        editor().putInt(key, value);
        return this;
    }

    public SharedPrefs remove(String key) {
        editor().remove(key);
        return this;
    }

    public void apply() {
        editor().apply();
        // Dropping the editor makes the next put start a fresh batch. Calling apply with no edits
        // just applies an empty editor.
        editor = null;
    }

    public int getInt(String key, int defValue) {
        // Reads the stored file, so edits not yet applied are not seen.
        return prefs.getInt(key, defValue);
    }
}
