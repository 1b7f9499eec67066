/*
 * Ties a BaseIdentifier subclass to an Android Context. Loading identifiers and the support check
 * both hand this object, a numeric index and a long key to Utils.rL, and the support check casts
 * the returned value to Boolean.
 */
package huawei;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

import identifier.base.BaseIdentifier;

public class HuaweiIdentifier extends BaseIdentifier {

    public static final String LOG_PREFIX = "SDK call Huawei: ";
    public Context context;

    public HuaweiIdentifier(Context context) {
        this.context = context;
    }

    @Override
    public void loadIdentifiers() {
        Utils.rL(new Object[]{this, 61, 1606976968533L});
    }

    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 62, 1606976968534L});
    }
}
