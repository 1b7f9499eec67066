// Stand-in for the vendor ad SDK (com.heytap.msp.mobad), which is not served: only the members that the app calls.
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.mobad.api.listener.IInitListener;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    /** Answers on the main thread, as the service does; an empty app id is refused. */
    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onFailed("appId is empty");
            } else {
                listener.onSuccess();
            }
        });
    }
}
