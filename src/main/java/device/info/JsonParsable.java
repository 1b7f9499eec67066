/*
 * Lets an object set its own state from a JSON object.
 */
package device.info;

import org.json.JSONObject;

public interface JsonParsable {

    void fromJson(JSONObject json);
}
