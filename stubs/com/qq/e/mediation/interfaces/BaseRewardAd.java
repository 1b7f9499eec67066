// Stand-in for the GDT mediation adapter bases (com.qq.e.mediation.interfaces), which are not served: only the members that app.ads.MainThreadAdHelper calls.
package com.qq.e.mediation.interfaces;

import android.app.Activity;

public abstract class BaseRewardAd {
    public abstract void loadAD();

    public abstract void showAD();

    public abstract void showAD(Activity activity);
}
