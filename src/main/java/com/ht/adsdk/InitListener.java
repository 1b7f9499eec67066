/*
 * Receives the result of the ad SDK initialisation that HTMainActivity.initAdSdk starts, and picks
 * the activity's next startup step. On failure it schedules another attempt; on success it either
 * starts unzipping, asks for storage permission, or shows the splash.
 */
package com.ht.adsdk;

import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.mobad.api.listener.IInitListener;
import com.ht.adsdk.core.config.AdConfigHolder;

import ad.util.AdLogger;
import ad.util.PrefsUtil;

public class InitListener implements IInitListener {
    private final HTMainActivity mainActivity;
    /**
     * True only when the user accepted the privacy dialog during this launch.
     */
    private final boolean privacyAccepted;

    public InitListener(HTMainActivity activity, boolean agreePrivacy) {
        this.mainActivity = activity;
        this.privacyAccepted = agreePrivacy;
    }

    private void retryInitOppo(boolean agreePrivacy) {
        mainActivity.initOppo(agreePrivacy);
    }

    @Override
    public void onFailed(String msg) {
        AdLogger.d(HTMainActivity.TAG, "oppo ad init fail=" + msg);
        // 10 秒后重新初始化
        new Handler(Looper.getMainLooper()).postDelayed(() -> retryInitOppo(privacyAccepted), 10000);
    }

    @Override
    public void onSuccess() {
        AdLogger.d(HTMainActivity.TAG, "oppo ad init success.");
        // Copied first, so both the branches below and onRequestPermissionsResult see the value.
        mainActivity.adInitialized = AdConfigHolder.adInitialized;

        // Just agreed: in an unzip mode without storage granted, the unzip starts at once. With
        // storage granted, or in mode 0, it falls through to the splash.
        if (privacyAccepted) {
            if (AdConfigHolder.unzipMode.intValue() != 0) {
                if (!mainActivity.hasAllPermissions(mainActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    mainActivity.handler.sendEmptyMessage(21);
                    return;
                }
            }
        } else if (AdConfigHolder.unzipMode.intValue() != 0
                && !PrefsUtil.isDataUnzipped(mainActivity.getApplicationContext())
        ) {
            // 需要解压且尚未解压完成
            if (!mainActivity.adInitialized) {
                // false means no request was made (already granted, or below API 23), so unzip
                // starts now. Otherwise onRequestPermissionsResult starts it.
                if (!mainActivity.requestPermissions(mainActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    mainActivity.handler.sendEmptyMessage(21);
                }
            } else {
                mainActivity.handler.sendEmptyMessage(21);
            }
            return;
        }
        // Reached when no unzip is pending, so the splash is shown right away.
        mainActivity.showSplash();
    }
}
