/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package metadata;

import java.util.HashMap;
import java.util.Map;

/** Values to set (OooO0o0) and to remove (OooO0O0) in the metadata of a cache key. */
public final class ContentMetadataMutations {

    private final Map<String, String> edits = new HashMap<>();

    public ContentMetadataMutations OooO0o0(String name, String value) {
        edits.put(name, value);
        return this;
    }

    public ContentMetadataMutations OooO0O0(String name) {
        edits.put(name, null);
        return this;
    }

    public void applyTo(Map<String, String> values) {
        for (Map.Entry<String, String> edit : edits.entrySet()) {
            if (edit.getValue() == null) {
                values.remove(edit.getKey());
            } else {
                values.put(edit.getKey(), edit.getValue());
            }
        }
    }
}
