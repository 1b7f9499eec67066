/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream.cache;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/** A snapshot of the named values kept for one cache key. */
public final class ContentMetadata {

    private final Map<String, String> values;

    public ContentMetadata(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    @Nullable
    public String a(String name, @Nullable String defaultValue) {
        String value = values.get(name);
        return value != null ? value : defaultValue;
    }
}
