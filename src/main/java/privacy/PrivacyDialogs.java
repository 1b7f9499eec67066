/*
 * Builds one AlertDialog for both consent mode and read-only mode. The two public overloads differ
 * only in which callback method becomes the positive button's action. In consent mode the dialog
 * cannot be cancelled by back or an outside tap, so the only ways out are agreeing, which runs the
 * callback, and refusing, which finishes the activity without calling it.
 */
package privacy;

import android.app.Activity;
import android.app.AlertDialog;

import ad.util.PrivacyCallbacks;

/**
 * The user agreement and privacy policy. At launch it asks for consent, and refusing closes the
 * app; opened again later it is for reading only.
 */
public class PrivacyDialogs {
    public static final String TITLE = "用户协议与隐私政策";
    public static final String TEXT = "欢迎来到本游戏！\n"
            + "为了向您提供游戏和广告服务，我们会按照《用户协议》和《隐私政策》收集、使用必要的设备信息"
            + "（如设备标识、网络状态），用于广告的展示与统计、游戏数据的保存。\n"
            + "未经您的同意，我们不会向第三方提供您的个人信息。\n"
            + "请您仔细阅读，点击“同意”即表示您已阅读并同意上述协议。";

    public static void showPrivacyDialog(Activity activity, PrivacyCallbacks.PrivacyListener listener, boolean readOnly) {
        show(activity, listener::onPrivacyAgreed, readOnly);
    }

    public static void showPrivacyDialog(Activity activity, PrivacyCallbacks.Callback callback, boolean readOnly) {
        show(activity, callback::onConfirm, readOnly);
    }

    private static void show(Activity activity, Runnable onOk, boolean readOnly) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(TITLE).setMessage(TEXT);
        // The read-only dialog stays cancelable, so dismissing it without pressing the button
        // never runs onOk.
        if (readOnly) {
            builder.setPositiveButton("我知道了", (dialog, which) -> onOk.run());
        } else {
            builder.setCancelable(false)
                    .setPositiveButton("同意", (dialog, which) -> onOk.run())
                    .setNegativeButton("不同意", (dialog, which) -> activity.finish());
        }
        builder.show();
    }
}
