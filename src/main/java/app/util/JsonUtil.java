package app.util;

import org.json.JSONObject;

import java.util.Map;

public final class JsonUtil {

    /**
     * A null map gives an empty object.
     */
    public static JSONObject toJson(Map<String, String> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
