// Stand-in for the GDT mediation adapter bases (com.qq.e.mediation.interfaces), which are not served: only the members that app.ads.MainThreadAdHelper calls.
package com.qq.e.mediation.interfaces;

public abstract class BaseNativeUnifiedAd {
    public abstract void loadData(int count);
}
