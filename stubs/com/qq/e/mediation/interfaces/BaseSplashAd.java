// Stand-in for the GDT mediation adapter bases (com.qq.e.mediation.interfaces), which are not served: only the members that app.ads.MainThreadAdHelper calls.
package com.qq.e.mediation.interfaces;

import android.view.ViewGroup;

public abstract class BaseSplashAd {
    public abstract void fetchAdOnly();

    public abstract void showAd(ViewGroup container);
}
