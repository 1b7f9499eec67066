package com.heytap.mspsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import ipc.core.BridgeCall;
import ipc.core.BridgeClient;

public final class BridgeFactory {

    /**
     * A client of the bridge to the process that serves the interface.
     */
    public static BridgeCall create(Context context, Class<?> clazz, Parcelable params, Bundle clientCaller) {
        return new BridgeClient(context, clazz, params, clientCaller);
    }
}
