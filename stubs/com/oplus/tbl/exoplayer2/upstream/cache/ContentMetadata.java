/* Stand-in for the forked player engine (com.oplus.tbl.exoplayer2 and its moved pieces), which is not rebuilt: plain, with the members its callers use. */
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
