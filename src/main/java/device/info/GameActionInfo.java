/*
 * Collects optional game role action fields around a required action type and writes them into a
 * caller-supplied JSON object. The constructor marks each optional field unset with -1 or null,
 * and toJson adds only the values that pass its per-field checks.
 */
package device.info;

import android.text.TextUtils;

import org.json.JSONObject;

import device.util.JsonUtils;

/**
 * 游戏角色行为上报参数，未设置的字段不写入 JSON。
 */
public class GameActionInfo {

    // 行为类型
    public final String actionType;

    // 游戏充值金额
    public double purchaseAmount;

    // 本次游戏时间
    public long gameDuration;
    public String gameRoleName;
    public int gameGrade; // 游戏级别
    public int vipLevel;
    public int serverType;
    public JSONObject extParams; // 自定义扩展参数
    public String actionName;

    public GameActionInfo(String actionType)
    {
        this.actionType = actionType;
        // Purchase amount is the one numeric field still written when zero, since toJson tests it
        // with >= 0; the -1 default keeps it out.
        this.purchaseAmount = -1;
        this.gameDuration = -1;
        this.gameRoleName = null;
        this.gameGrade = -1;
        this.vipLevel = -1;
        this.serverType = -1;
        this.extParams = null;
        this.actionName = null;
    }

    /**
     * Adds keys into the given object rather than returning a new one; actionType is handed to
     * JsonUtils without any check.
     */
    public static void toJson(JSONObject jsonObject, GameActionInfo instance)
    {
        JsonUtils.putString(jsonObject, "actionType", instance.actionType);
        if(instance.purchaseAmount >= 0)
             JsonUtils.put(jsonObject, "purchaseAmount", instance.purchaseAmount);

        // Strictly positive test, so a duration of 0 is dropped just like the -1 default.
        if(instance.gameDuration > 0)
            JsonUtils.put(jsonObject, "gameDuration", instance.gameDuration);

        if(!TextUtils.isEmpty(instance.gameRoleName))
            JsonUtils.putString(jsonObject, "gameRoleName", instance.gameRoleName);

        // Grade, VIP level and server type of 0 are omitted along with their -1 defaults.
        if(instance.gameGrade > 0)
            JsonUtils.put(jsonObject, "gameGrade", instance.gameGrade);

        if(instance.vipLevel > 0)
            JsonUtils.put(jsonObject, "vipLevel", instance.vipLevel);

        // The serverType field is written under the snake_case key server_type.
        if(instance.serverType > 0)
            JsonUtils.put(jsonObject, "server_type", instance.serverType);

        // ext_params and actionName are passed on without a local check, so any handling of null
        // is left to JsonUtils.
        JsonUtils.putJson(jsonObject, "ext_params", instance.extParams);

        JsonUtils.putString(jsonObject, "actionName", instance.actionName);
    }

}
