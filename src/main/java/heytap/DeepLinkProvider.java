/*
 * Declares a contract for reporting an SDK version code and version name, and for running a deep
 * link request against an Android Context.
 */
package heytap;

import android.content.Context;

import com.heytap.msp.opos.sv.interapi.bean.commonad.deeplink.DeepLinkRequest;
import com.heytap.msp.opos.sv.interapi.bean.commonad.deeplink.DeepLinkResult;

public interface DeepLinkProvider {
    public int getSDKVerCode();
    public String getSDKVerName();
    public DeepLinkResult executeDeepLink(Context context, DeepLinkRequest request);
}
