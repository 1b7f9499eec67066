/*
 * Sends reflective method calls for one interface through the BaseServiceClient process bridge.
 * call hands each Method and its arguments straight to invoke, and release shuts the client down
 * with destroyClient. The params, caller Bundle and callback are kept in public fields, and
 * nothing in this class reads them.
 */
package ipc.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.heytap.mspsdk.proxy.BridgeCallback;
import com.opos.process.bridge.client.BaseServiceClient;

import java.lang.reflect.Method;

/**
 * The bridge client of one interface: calls go to the process bridge until release.
 */
public class BridgeClient extends BaseServiceClient implements BridgeCall {
    public final Parcelable params;
    public final Bundle clientCaller;
    public BridgeCallback callback;

    public BridgeClient(Context context, Class<?> clazz, Parcelable params, Bundle clientCaller) {
        super(context, clazz);
        this.params = params;
        this.clientCaller = clientCaller;
    }

    @Override
    public void setCallback(BridgeCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object call(Method method, Object[] args) throws Exception {
        return invoke(method, args);
    }

    public void release() {
        destroyClient();
    }
}
