// Stand-in for the GDT mediation adapter bases (com.qq.e.mediation.interfaces), which are not served: only the members that app.ads.MainThreadAdHelper calls.
package com.qq.e.mediation.interfaces;

import android.app.Activity;

public abstract class BaseInterstitialAd {
    public abstract void loadAd();

    public abstract void loadFullScreenAD();

    public abstract void showFullScreenAD(Activity activity);

    public abstract void show(Activity activity);

    public abstract void show();
}
