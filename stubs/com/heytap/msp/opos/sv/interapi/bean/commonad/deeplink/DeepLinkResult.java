// Stand-in for the vendor SDK's deep-link bean (not served): heytap.DeepLinkProvider uses it as a type only.
package com.heytap.msp.opos.sv.interapi.bean.commonad.deeplink;

public class DeepLinkResult {
}
