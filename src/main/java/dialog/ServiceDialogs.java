package dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.ht.adsdk.core.config.AdConfigHolder;

/**
 * Customer service: how to reach it (the config's serviceContact).
 */
public class ServiceDialogs {
    public static void showServiceDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("联系客服")
                .setMessage("如在游戏中遇到问题，请联系客服：\n" + AdConfigHolder.serviceContact)
                .setPositiveButton("确定", null).show();
    }
}
