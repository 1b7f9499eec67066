package com.opos.process.bridge.client;

import android.content.Context;

import com.opos.process.bridge.provider.BridgeException;
import com.opos.process.bridge.provider.BridgeProvider;

import java.lang.reflect.Method;

/**
 * Stand-in for the process bridge's client (outside code): it sends the calls on one interface to
 * the other process (BridgeProvider) until it is destroyed.
 */
public class BaseServiceClient {
    protected final Context context;
    protected final Class<?> iface;
    private volatile boolean destroyed;

    public BaseServiceClient(Context context, Class<?> iface) {
        this.context = context;
        this.iface = iface;
    }

    protected Object invoke(Method method, Object[] args) throws BridgeException {
        if (destroyed) {
            throw new BridgeException("client destroyed", BridgeException.CODE_CLIENT_DESTROYED);
        }
        return BridgeProvider.invoke(iface, method, args);
    }

    public void destroyClient() {
        destroyed = true;
    }
}
