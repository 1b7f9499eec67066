/*
 * Checks two device-info payload classes against JSON. IdResponse's fromJson reads result, error
 * message and a data block that may arrive as a nested object or as a JSON string, and leaves data
 * null when that string does not parse. GameActionInfo.toJson writes into a caller's JSONObject,
 * adding only the fields that pass its rules and keeping the keys already there.
 */
package device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void idResponseReadsDataAsObjectOrStringAndDropsMalformed() throws Exception {
        IdResponse response = new IdResponse();
        // Here data is a nested object; its extMap is read as a further nested object.
        response.fromJson(new JSONObject("{\"result\":0,\"error_msg\":\"ok\",\"data\":{\"globalId\":\"g1\","
                + "\"checkResult\":true,\"extMap\":{\"uploadOriginOaid\":true}}}"));
        assertEquals("ok", response.errorMsg);
        assertEquals("g1", response.data.globalId);
        assertTrue(response.data.checkResult);
        assertTrue(response.data.extMap.uploadOriginOaid);

        response = new IdResponse();
        // Here data is a string holding JSON, which is parsed in turn; an absent extMap still
        // yields an object, whose flag defaults to false.
        response.fromJson(new JSONObject().put("result", 2).put("data", "{\"globalId\":\"g2\"}"));
        assertEquals(2, response.result);
        assertEquals("g2", response.data.globalId);
        assertFalse(response.data.extMap.uploadOriginOaid);

        response = new IdResponse();
        // A malformed data string does not throw; data is simply left null.
        response.fromJson(new JSONObject().put("data", "{globalId:"));
        assertNull(response.data);
    }

    @Test
    public void gameActionInfoWritesOnlyTheFieldsItsRulesAllow() throws Exception {
        GameActionInfo info = new GameActionInfo("login");
        info.purchaseAmount = 0;
        info.gameGrade = 0;
        info.vipLevel = 3;
        info.serverType = 1;
        info.gameRoleName = "";
        // A field left unset keeps the caller's key.
        JSONObject json = new JSONObject().put("actionName", "callers");
        GameActionInfo.toJson(json, info);
        // Worked case: purchaseAmount 0 is written while gameGrade 0 is not, vipLevel and
        // serverType 1 are written, the latter as server_type, and the empty role name is skipped.
        assertEquals("{\"actionName\":\"callers\",\"actionType\":\"login\",\"purchaseAmount\":0,\"vipLevel\":3,\"server_type\":1}", json.toString());

        // An infinite amount is not written at all; JSONObject refuses non-finite numbers.
        info.purchaseAmount = Double.POSITIVE_INFINITY;
        info.gameDuration = 60;
        info.gameRoleName = "hero";
        info.extParams = new JSONObject().put("k", "v");
        info.actionName = "enter";
        json = new JSONObject();
        GameActionInfo.toJson(json, info);
        assertFalse(json.has("purchaseAmount"));
        assertEquals(60, json.getLong("gameDuration"));
        assertEquals("hero", json.getString("gameRoleName"));
        assertEquals("v", json.getJSONObject("ext_params").getString("k"));
        // Once actionName is set on the info, it replaces the caller's key.
        assertEquals("enter", json.getString("actionName"));
    }
}
