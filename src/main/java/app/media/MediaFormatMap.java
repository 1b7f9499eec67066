/*
 * Collects media format entries into a mutable name-to-value map, where each IMediaFormat setter
 * stores its float, int or String value under the given name.
 */
package app.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tblplayer.misc.IMediaFormat;

import java.util.HashMap;
import java.util.Map;

public final class MediaFormatMap implements IMediaFormat {

    @NonNull
    public Map<String, Object> values = new HashMap<>();

    @Override
    public final void OooO00o(@NonNull String name, float value) {
        values.put(name, value);
    }

    @Override
    public final void a(@NonNull String name, int value) {
        values.put(name, value);
    }

    /**
     * A later put under the same name replaces the earlier value whatever its type, and a null
     * String is kept as a null entry, so readers must cast by the expected type.
     */
    @Override
    public final void a(@NonNull String name, @Nullable String value) {
        values.put(name, value);
    }

    @Override
    @NonNull
    public String toString() {
        return values.toString();
    }
}
