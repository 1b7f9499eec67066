package com.heytap.mspsdk.core;

import android.content.Context;

import com.heytap.mspsdk.core.crash.AppCrashManager;

/**
 * The SDK's environment: the application context that proxies and bridges use.
 */
public final class MspEnv {

    private static final MspEnv INSTANCE = new MspEnv();
    private volatile Context context;

    public static MspEnv getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK: keeps the application context and registers the crash receiver.
     */
    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        AppCrashManager.getInstance().registerCrashReceiver(context);
    }

    public Context getContext() {
        return context;
    }
}
