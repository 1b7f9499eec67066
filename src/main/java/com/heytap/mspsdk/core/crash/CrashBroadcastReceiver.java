package com.heytap.mspsdk.core.crash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.heytap.htms.sub_process_crash: the crashed process, its crash and launch counts and
 * the version it ran, under the keys that AppCrashManager stores them by.
 */
public class CrashBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String processName = intent.getStringExtra("key_process_name");
        if (processName == null) {
            return;
        }
        AppCrashManager.getInstance().notifySubProcessCrash(context,
                AppCrashManager.replaceHtmsPackage(context, processName),
                intent.getIntExtra("key_crash_count", 0), intent.getIntExtra("key_launch_count", 0),
                intent.getIntExtra("key_version_code", 0), intent.getStringExtra("key_version_name"));
    }
}
