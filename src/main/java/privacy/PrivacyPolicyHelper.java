package privacy;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The age-appropriateness note, opened from the icon on the splash screen.
 */
public class PrivacyPolicyHelper {
    public static final String TITLE = "适龄提示";
    public static final String TEXT = "本游戏是一款休闲游戏，适用于年满8周岁及以上的用户。\n"
            + "游戏中有用户实名认证系统，未成年人的游戏时间和充值受到限制。\n"
            + "请合理安排游戏时间，注意休息。";

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(TITLE).setMessage(TEXT)
                .setPositiveButton("我知道了", null).show();
    }
}
