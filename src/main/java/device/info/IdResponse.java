/*
 * Reads a result code, error message and optional data block from a JSON response into public
 * fields. The data block is accepted either as a nested object or as a string holding JSON, and
 * ResultData is built only when one of these yields an object.
 */
package device.info;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IdResponse implements JsonParsable {
    public int result;
    public String errorMsg;
    public ResultData data;

    @Override
    public void fromJson(JSONObject json) {
        // A missing result becomes 0 and a missing error_msg an empty string, per the optInt and
        // optString defaults.
        result = json.optInt("result");

        errorMsg = json.optString("error_msg");

        // "data" 可能是 JSON 对象，也可能是 JSON 字符串
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson == null) {
            String dataJsonStr = json.optString("data");
            if (!TextUtils.isEmpty(dataJsonStr)) {
                try {
                    // A malformed string is ignored, leaving dataJson null and data unassigned.
                    dataJson = new JSONObject(dataJsonStr);
                } catch (JSONException ex) {
                    // ignore
                }
            }
        }

        if (dataJson != null) {
            data = new ResultData();
            data.globalId = dataJson.optString("globalId");
            data.checkResult = dataJson.optBoolean("checkResult");
            data.extMap.fromJson(dataJson.optJSONObject("extMap"));
        }
    }

    public static class ResultData {
        public String globalId;
        public boolean checkResult;
        /**
         * Created up front so fromJson can fill it without a null check; when extMap is absent,
         * uploadOriginOaid stays false.
         */
        public ExtInfo extMap = new ExtInfo();
    }

    public static class ExtInfo implements JsonParsable {
        public boolean uploadOriginOaid;

        @Override
        public void fromJson(JSONObject json) {
            if (json != null) {
                uploadOriginOaid = json.optBoolean("uploadOriginOaid", false);
            }
        }
    }
}
