/*
 * Keeps crash listeners per process name in a shared static map, saves the latest sub-process
 * crash record to a private preferences file, and calls listeners back. A sub-process crash saves
 * its record in the background and notifies only the listeners registered for that process name.
 * Adding a listener schedules a background version check. If a version code is stored and the
 * configured SDK version is higher, every registered listener gets onProcessCrash and the stored
 * record is cleared. A broadcast receiver for the sub-process crash action is registered
 * separately through registerCrashReceiver.
 */
package com.heytap.mspsdk.core.crash;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.heytap.mspsdk.core.SdkConfig;
import com.heytap.mspsdk.executor.TaskExecutor;
import com.heytap.mspsdk.log.MspLog;
import com.heytap.mspsdk.util.SharedPrefs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用崩溃管理类
 * <p>
 * 管理所有业务进程的监听回调，以Map结构存储key-value，key为进程名，value为监听集合
 */
public class AppCrashManager {

    /**
     * 崩溃广播接收器
     */
    public static CrashBroadcastReceiver crashReceiver = new CrashBroadcastReceiver();

    /**
     * 监听器集合
     * 存放本进程的业务自定义监听器
     * Map Key为进程名
     */
    public static Map<String, List<CrashListener>> processListeners;

    /**
     * 单例实现-实例对象
     *
     * @return 实例
     */
    public static AppCrashManager getInstance() {
        // The JVM initializes the holder class once, on first use, so every caller gets the same
        // instance.
        return AppCrashManagerHolder.getInstance();
    }

    /**
     * 将进程名中的 com.heytap.htms 替换为当前配置的包名
     */
    public static String replaceHtmsPackage(Context ctx, String processName) {
        // The package name is read even when no replacement follows. For example, the fixed prefix
        // followed by ":sub" becomes the configured package name followed by ":sub". replace
        // substitutes every occurrence, and processName must not be null.
        String packageName = SdkConfig.getInstance(ctx).getPackageName();
        if (processName.contains("com.heytap.htms")) {
            processName = processName.replace("com.heytap.htms", packageName);
        }
        return processName;
    }

    public static void setProcessListeners(Map<String, List<CrashListener>> processListeners) {
        // Replaces the whole map and may set it to null. addCrashListener then creates a new map,
        // and notifySubProcessCrash returns early.
        AppCrashManager.processListeners = processListeners;
    }

    /**
     * 保存子进程崩溃次数，重启次数
     */
    public static void saveCrashInfo(Context ctx, String processName, int crashCount, int reLaunchCount, int versionCode, String versionName) {
        try {
            // Every crash key lives in this one file, and each save overwrites the last one, so
            // only the most recent crash record is kept. notifyIfVersionUpgraded reads
            // key_version_code from the same file.
            SharedPrefs sp = new SharedPrefs(ctx, "sp_common_file", Context.MODE_PRIVATE);
            sp.putString("key_process_name", processName);
            sp.putInt("key_crash_count", crashCount);
            sp.putInt("key_launch_count", reLaunchCount);
            sp.putInt("key_version_code", versionCode);
            sp.putString("key_version_name", versionName);
            sp.apply();
        } catch (Exception e) {
            // Storage failures are only logged, never rethrown, so a crash callback path is not
            // interrupted.
            MspLog.e("AppCrashManager", e);
        }
    }

    /**
     * 删除存储的崩溃信息
     */
    public static void clearCrashInfo(Context ctx) {
        try {
            SharedPrefs sharedPrefs = new SharedPrefs(ctx, "sp_common_file", Context.MODE_PRIVATE);
            // With key_version_code gone, notifyIfVersionUpgraded reads the default 0 and skips
            // notification until another crash is saved.
            sharedPrefs.remove("key_version_code")
                    .remove("key_version_name")
                    .remove("key_crash_count")
                    .remove("key_launch_count")
                    .remove("key_process_name")
                    .apply();
        } catch (Exception e) {
            MspLog.e("AppCrashManager", e);
        }
    }

    /**
     * 添加指定进程的崩溃监听
     */
    public synchronized void addCrashListener(Context ctx, String processName, CrashListener crashListener) {
        MspLog.d("AppCrashManager", "addMspProcessCrashListener:" + processName);
        // Creation happens under the instance lock. Because ConcurrentHashMap rejects null keys, a
        // null processName throws NullPointerException on the next line.
        if (AppCrashManager.processListeners == null) {
            AppCrashManager.processListeners = new ConcurrentHashMap<>();
        }
        List<CrashListener> listenerList = null;
        if (AppCrashManager.processListeners.containsKey(processName)) {
            listenerList = AppCrashManager.processListeners.get(processName);
        }
        if (listenerList == null) {
            // Notify loops iterate a copy-on-write snapshot, so listeners added during a callback
            // do not disturb the iteration.
            listenerList = new CopyOnWriteArrayList<>();
        }
        // The size is checked before adding, so a list can reach 11 entries. Later adds are
        // dropped silently and do not schedule the version check.
        if (listenerList.size() > 10) {
            // 监听数量超过上限时不再添加
            return;
        }
        // Duplicates are not filtered, so a listener added twice is called twice.
        listenerList.add(crashListener);
        // This put matters only for a new list; an existing list is already in the map as the same
        // object.
        AppCrashManager.processListeners.put(processName, listenerList);

        // 触发是否需要回调一下监听
        scheduleVersionCheck(ctx);
    }

    /**
     * 注册子进程崩溃广播 com.heytap.htms.sub_process_crash 的接收器
     */
    public void registerCrashReceiver(Context ctx) {
        MspLog.d("AppCrashManager", "registerCrashReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.heytap.htms.sub_process_crash");
        int sdkInt = Build.VERSION.SDK_INT;
        Context applicationContext = ctx.getApplicationContext();
        // From API 33, a dynamically registered receiver must declare its export state.
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from the app itself. The application
        // context keeps the registration independent of the caller's context.
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            applicationContext.registerReceiver(crashReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            applicationContext.registerReceiver(crashReceiver, filter);
        }
    }

    /**
     * 清除崩溃信息，并回调所有进程的崩溃监听
     */
    public synchronized void notifyProcessCrash(Context ctx, int versionCode, String versionName) {
        // Clearing the record ensures a later version check finds code 0 and does not notify
        // again. It runs on the executor, so it may finish before or after the callbacks below.
        scheduleClearCrashInfo(ctx);

        for (String processName : AppCrashManager.processListeners.keySet()) {
            List<CrashListener> crashListeners = AppCrashManager.processListeners.get(processName);
            if (crashListeners != null && crashListeners.size() > 0) {
                for (CrashListener crashListener : crashListeners) {
                    // Each listener gets the name it was registered under and the version passed
                    // in, which notifyIfVersionUpgraded takes from the current SDK config.
                    crashListener.onProcessCrash(processName, versionCode, versionName);
                }
            }
        }
    }

    /**
     * 保存子进程崩溃信息，并回调该进程的崩溃监听
     */
    public synchronized void notifySubProcessCrash(Context ctx, String processName,
                                                   int crashCount, int reLaunchCount, int versionCode, String versionName) {

        // 保存崩溃次数等信息
        scheduleSaveCrashInfo(ctx, processName, crashCount, reLaunchCount, versionCode, versionName);

        // 没有该进程的监听则直接返回
        if (AppCrashManager.processListeners == null
                || !AppCrashManager.processListeners.containsKey(processName)) {
            // The record was already scheduled for saving, so it survives for a later version
            // check even when no one listens now.
            return;
        }

        List<CrashListener> crashListeners = AppCrashManager.processListeners.get(processName);
        if (crashListeners != null && crashListeners.size() > 0) {
            for (CrashListener crashListener : crashListeners) {
                // reLaunchCount is passed first, filling the launchCount parameter, followed by
                // crashCount.
                crashListener.onSubProcessCrash(reLaunchCount, crashCount, processName, versionCode, versionName);
            }
        }
    }

    public final void scheduleVersionCheck(Context ctx) {
        // The preference read runs on the executor rather than the caller's thread.
        TaskExecutor.getInstance().execute(() -> notifyIfVersionUpgraded(ctx));
    }

    /**
     * Example: stored 100 and configured 101 notifies; a stored 0 (no record) or a stored 101 does
     * nothing. notifyProcessCrash then takes the instance lock from the executor thread.
     */
    private void notifyIfVersionUpgraded(Context ctx) {
        SharedPrefs sharedPrefs = new SharedPrefs(ctx, "sp_common_file", Context.MODE_PRIVATE);
        int versionCode = sharedPrefs.getInt("key_version_code", 0);
        if (versionCode > 0) {
            SdkConfig sdkConfig = SdkConfig.getInstance(ctx);
            int mspVersionCode = sdkConfig.getVersionCode();
            String mspVersionName = sdkConfig.getVersionName();
            if (mspVersionCode > versionCode) {
                // 当前版本号大于记录的版本号时通知监听
                notifyProcessCrash(ctx, mspVersionCode, mspVersionName);
            }
        }
    }


    /**
     * 异步保存崩溃信息
     */
    public final synchronized void scheduleSaveCrashInfo(Context ctx, String processName, int crashCount,
                                                          int reLaunchCount, int versionCode, String versionName) {
        // Arguments are captured by the lambda, and the lock covers only the submission, not the
        // write.
        TaskExecutor.getInstance().execute(() -> saveCrashInfo(ctx, processName, crashCount, reLaunchCount, versionCode, versionName));
    }

    /**
     * 异步删除崩溃信息
     */
    public final synchronized void scheduleClearCrashInfo(Context ctx) {
        TaskExecutor.getInstance().execute(() -> {
            // 清除崩溃信息
            clearCrashInfo(ctx);
        });
    }

    /**
     * 单例持有类
     */
    public static class AppCrashManagerHolder {
        public static final AppCrashManager INSTANCE = new AppCrashManager();

        /**
         * 单例实现
         *
         * @return 实例
         */
        public static AppCrashManager getInstance() {
            return INSTANCE;
        }
    }
}
