/*
 * Runs the app's launch sequence: privacy consent, ad SDK setup, optional data unzipping with a
 * storage permission, and finally the splash. onCreate either shows the privacy dialog or, when
 * consent was stored earlier, goes straight to showSplashAndInit. That method pre-initialises
 * AdManager and, once AdConfigHolder.loadConfig calls back, starts the ad SDK with an
 * InitListener. InitListener, UnzipListener and the permission result steer the flow by posting
 * message codes to the main-thread handler, so handleMessage is where unzipping starts and ends.
 * The handler is created in initViews, which has to run before any of those callbacks post.
 */
package com.ht.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ht.adsdk.core.R;
import com.ht.adsdk.core.api.HTApiClient;
import com.ht.adsdk.core.config.AdConfigHolder;

import java.util.Objects;

import app.ads2.AdManager;

import splash.BaseSplashActivity;

import ad.util.PrivacyCallbacks;
import ad.util.AdLogger;
import ad.util.PrefsUtil;
import ad.util.UnzipHelper;

import privacy.PrivacyDialogs;
import privacy.PrivacyPolicyHelper;

public class HTMainActivity extends BaseSplashActivity implements PrivacyCallbacks.PrivacyListener {
    /**
     * Also used as the log tag by InitListener.
     */
    public static final String TAG = "HT_AD_" + HTMainActivity.class.getSimpleName();

    /**
     * Built on the main looper, so messages posted from the unzip thread are handled where views
     * may be touched.
     */
    public Handler handler;
    public ViewGroup progressContainer;
    public ImageView privacyImage;
    /**
     * Copied from AdConfigHolder.adInitialized in InitListener.onSuccess. While false, a first
     * storage denial in unzip modes 1 or 4 brings up the explanation dialog.
     */
    public boolean adInitialized;

    @Override
    public void initViews() {
        super.initViews();
        // Must exist before initAdSdk runs, because InitListener and UnzipListener post to it
        // without a null check.
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        progressContainer = findViewById(R.id.com_ht_adsdk_splash_progressbar_container);
        privacyImage = findViewById(R.id.privacy_sltx);

        TextView tv = findViewById(R.id.splash_rz);
        tv.setText("健康游戏忠告\n"
                + "抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防受骗上当\n"
                + "适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。\n"
                + "著作权人:"+AdConfigHolder.copyrightOwner+" 登记号:"+AdConfigHolder.registrationNumber);
        privacyImage.setOnClickListener(this::onPrivacyClick);
    }

    /**
     * Codes handled are 11 (unzip finished), 13 (unzip failed), 21 (start unzip) and 22 (storage
     * explanation dialog). Any other code, such as 12 from UnzipListener.onStart, falls through
     * and is still consumed by returning true.
     */
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 11: {
                // 解压完成
                progressContainer.setVisibility(View.GONE);
                // Stores the completion flag before the config reload and the splash, so it is
                // recorded even if those steps fail.
                PrefsUtil.putBoolean(getApplicationContext(), "KEY_UNZIP_DATA", true);
                // Reloads the config after unzipping, and nothing needs to run once it finishes.
                AdConfigHolder.loadConfig(getApplicationContext(), HTMainActivity::doNothing);
                showSplash();
                break;
            }
            case 13:
                // 解压失败，提示用户重新打开
                Toast.makeText(this, "初始化失败，请重新打开游戏", Toast.LENGTH_SHORT).show();
                break;
            case 21:
                // 开始解压
                startUnzip();
                break;
            case 22:
                showStorageDialog(this);
                break;
        }
        return true;
    }

    private void onPrivacyClick(View view) {
        PrivacyPolicyHelper.show(this);
    }

    /**
     * The progress container is shown on the main thread first. The unzip then runs on a new
     * thread, and its outcome comes back as handler messages through UnzipListener.
     */
    public final void startUnzip() {
        progressContainer.setVisibility(View.VISIBLE);
        new Thread(()->{
            unzipData();
        }).start();
    }

    private void unzipData() {
        // The unzip mode is read at call time, so it reflects the config loaded before initAdSdk.
        UnzipHelper.unzipData(this, AdConfigHolder.unzipMode, new UnzipListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second launch into an existing task closes the new instance, so the startup flow is
        // not run twice.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.com_ht_adsdk_activity_splash);
        initViews();
        HTApiClient.getInstance().init();

        boolean agreePrivacy = PrefsUtil.isPrivacyAgreed(getApplicationContext());
        if (!agreePrivacy) {
            // The stored consent state is passed to AdConfigHolder before any SDK setup, so
            // nothing starts until the user answers the dialog.
            AdConfigHolder.setPrivacyAgreed(getApplicationContext(), false);
            PrivacyDialogs.showPrivacyDialog(this, this, false);
        }else{
            AdConfigHolder.setPrivacyAgreed(getApplicationContext(), true);
            // The argument is false because consent came from an earlier launch, which sends
            // InitListener down its "not just agreed" branch.
            showSplashAndInit(false);
        }
    }

    /**
     * checked is true only when called from onPrivacyAgreed, and the flag is carried through
     * initOppo into InitListener.
     */
    public final void showSplashAndInit(boolean checked) {
        this.privacyImage.setVisibility(View.VISIBLE);//显示图标
        AdManager.getInstance().preInit(getApplicationContext(), checked);
        initOppo(checked);
    }

    /**
     * 加载配置后初始化 oppo 广告
     *
     * @param checked 是否刚同意隐私协议
     */
    public final void initOppo(boolean checked) {
        AdLogger.d(TAG, "oppo initOppo");
        // initAdSdk runs only from the loadConfig callback, so the SDK always starts with the
        // loaded config. InitListener also calls this again to retry.
        AdConfigHolder.loadConfig(getApplicationContext(), () -> initAdSdk(checked));
    }

    /**
     * A no-op callback for loadConfig, used where nothing has to follow the config load.
     */
    public static void doNothing() {

    }

    /**
     * 申请尚未授予的权限
     *
     * @param activity    the activity
     * @param permissions 要申请的权限
     * @return 是否发起了权限申请
     */
    public final boolean requestPermissions(Activity activity, String[] permissions) {
        // Before API 23 there is no runtime permission to ask for, so this returns false and
        // callers carry on at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasAllPermissions(activity, permissions)) {
                handler.sendEmptyMessage(20);
                // Request code 100 is the only one onRequestPermissionsResult acts on beyond
                // counting.
                activity.requestPermissions(permissions, 100);
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化广告SDK
     *
     * @param checked 是否刚同意隐私协议
     */
    private void initAdSdk(boolean checked) {
        // A new listener is made for each attempt, and it captures the consent flag for that
        // attempt.
        InitListener listener = new InitListener(this, checked);
        AdManager.getInstance().initMobAd(getApplicationContext(), listener);
    }

    @Override
    public void onPrivacyAgreed() {
        // Consent is persisted before init starts, so the next launch skips the dialog.
        PrefsUtil.putBoolean(getApplicationContext(), "KEY_PRIVACY", true);
        AdConfigHolder.setPrivacyAgreed(getApplicationContext(), true);
        showSplashAndInit(true);
    }

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    public final boolean hasAllPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public final boolean hasPermission(Context context, String permission) {
        // Below API 23 every permission counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null) {
                // A null context counts as not granted.
                return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Rejecting finishes the activity;
     * agreeing asks for the permissions again.
     */
    public void showPermissionDialog(Activity activity, String[] permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView textView = new TextView(activity);
        textView.setText("很抱歉，您需要同意权限申请才能进入应用哦～");
        textView.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_black));
        textView.setPadding(40, 10, 40, 30);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(16);

        TextView textView2 = new TextView(activity);
        textView2.setText("温馨提示");
        textView2.setPadding(10, 30, 10, 10);
        textView2.setGravity(Gravity.CENTER_HORIZONTAL);
        textView2.setTextSize(22);
        textView2.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_black));

        builder.setCustomTitle(textView2).setView(textView);
        builder.setNegativeButton("拒绝", (dialogInterface, i) -> finishOnReject(activity, dialogInterface, i));
        builder.setPositiveButton("同意", (dialogInterface, i) -> requestPermissionsOnAgree(activity, permissions, dialogInterface, i));
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        // getButton is called after show(), because the dialog's buttons are not created before it
        // is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources()
                .getColor(R.color.com_ht_adsdk_blue));
    }

    public static void finishOnReject(Activity activity, DialogInterface dialogInterface, int i) {
        activity.finish();
    }

    private void requestPermissionsOnAgree(Activity activity, String[] permissions, DialogInterface dialogInterface, int i) {
        requestPermissions(activity, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 记录权限申请次数
        long timeReqPermit = PrefsUtil.getLong(getApplicationContext(), "KEY_REQ_PERMIT_TIMES", 0L) + 1;
        PrefsUtil.putLong(getApplicationContext(), "KEY_REQ_PERMIT_TIMES", timeReqPermit);
        if (requestCode == 100) {
            // Mode 0 needs no unzip, so the splash shows whatever the user granted.
            if (AdConfigHolder.unzipMode.intValue() == 0) {
                showSplash();
            } else {
                if (AdConfigHolder.unzipMode.intValue() == 1
                        || AdConfigHolder.unzipMode.intValue() == 4
                ) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (Objects.equals(permissions[i], "android.permission.WRITE_EXTERNAL_STORAGE")
                                && grantResults[i] != PackageManager.PERMISSION_GRANTED
                                && !adInitialized && timeReqPermit <= 1) {
                            showPermissionDialog(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                            return;
                        }
                    }
                }
                // Reached for every other non-zero mode, and in modes 1 and 4 once storage is
                // granted or the dialog has been used up.
                handler.sendEmptyMessage(21);
            }
        }
    }

    /**
     * Shown on handler message 22. It has only a confirm button, which goes straight to the
     * storage permission request.
     */
    public void showStorageDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        TextView textView = new TextView(activity);
        textView.setText("需要申请读写外置存储器权限用于保存游戏进度");
        textView.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_black));
        textView.setPadding(40, 10, 40, 30);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(16);

        TextView textView2 = new TextView(activity);
        textView2.setText("温馨提示");
        textView2.setPadding(10, 30, 10, 10);
        textView2.setGravity(Gravity.CENTER_HORIZONTAL);
        textView2.setTextSize(22);
        textView2.setTextColor(activity.getResources().getColor(R.color.com_ht_adsdk_black));

        builder.setCustomTitle(textView2).setView(textView);
        builder.setPositiveButton("好的", (dialogInterface, i) -> requestStoragePermission(activity, dialogInterface, i));
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources()
                .getColor(R.color.com_ht_adsdk_blue));
    }

    private void requestStoragePermission(Activity activity, DialogInterface dialogInterface, int i) {
        requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

}
