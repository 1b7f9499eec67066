package app.playback.analytics;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.util.MediaUtil;

/**
 * Keeps the network type (MediaUtil.getNetworkType) seen at the last refresh and, on Wi-Fi, the
 * signal level (0..4) and link speed (Mbps), beside the super-resolution type of the platform.
 */
public final class NetworkStateTracker {

    public final Context context;
    public final int srType;
    public int networkType;
    public int signalLevel;
    public int linkSpeed;

    public NetworkStateTracker(Context context, int srType) {
        this.context = context;
        this.srType = srType;
    }

    public int refreshState() {
        networkType = MediaUtil.getNetworkType(context);
        WifiManager wifiManager = networkType == 2
                ? (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) : null;
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        signalLevel = info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
        linkSpeed = info == null ? 0 : info.getLinkSpeed();
        return networkType;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public int getLinkSpeed() {
        return linkSpeed;
    }
}
