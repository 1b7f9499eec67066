package com.heytap.mspsdk.core.crash;

/**
 * 应用异常崩溃通知
 *
 */
public interface CrashListener {

    /**
     * 子进程崩溃回调
     *
     * @param launchCount 该子进程的启动次数
     * @param crashCount 该子进程的崩溃次数
     * @param processName 崩溃的进程名称
     */
    void onSubProcessCrash(int launchCount, int crashCount, String processName, int versionCode, String versionName);

    /**
     * 进程崩溃回调
     *
     * @param processName 崩溃的进程名称
     */
    void onProcessCrash(String processName, int versionCode, String versionName);
}
