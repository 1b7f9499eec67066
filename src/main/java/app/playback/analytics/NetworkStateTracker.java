package app.playback.analytics;

import android.content.Context;

import app.util.MediaUtil;

/**
 * Keeps the network type (MediaUtil.getNetworkType) seen at the last refresh, beside the
 * super-resolution type of the platform.
 */
public final class NetworkStateTracker {

    public final Context context;
    public final int srType;
    public int networkType;

    public NetworkStateTracker(Context context, int srType) {
        this.context = context;
        this.srType = srType;
    }

    public int refreshState() {
        networkType = MediaUtil.getNetworkType(context);
        return networkType;
    }
}
