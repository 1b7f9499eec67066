package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.core.SdkConfig;

/**
 * Set on each bridge client, with the settings of the call that made it.
 */
public class BridgeCallback {
    public final SdkConfig config;

    public BridgeCallback(SdkConfig config) {
        this.config = config;
    }
}
