package device.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    public static void putString(JSONObject json, String key, String value) {
        put(json, key, value);
    }

    public static void putJson(JSONObject json, String key, JSONObject value) {
        put(json, key, value);
    }

    /**
     * A null value writes nothing, so a key already there stays; a number JSON cannot hold (NaN,
     * infinite) is left out too.
     */
    public static void put(JSONObject json, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // not a JSON number: not written
        }
    }
}
