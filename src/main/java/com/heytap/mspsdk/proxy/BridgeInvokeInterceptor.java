package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;

/**
 * Ends the call over the bridge to the process that serves the interface; what the bridge throws
 * goes back as the cause of an MspProxyException.
 */
public class BridgeInvokeInterceptor implements Interceptor<InvocationContext> {
    public final BridgeInvocationHandler handler;

    public BridgeInvokeInterceptor(BridgeInvocationHandler handler) {
        this.handler = handler;
    }

    @Override
    public Object intercept(Chain<InvocationContext> next, InvocationContext context) throws Throwable {
        context.markEvent("bridgeInvoke");
        try {
            return handler.createBridgeClient(context.config, context.clientCaller).call(context.method, context.args);
        } catch (Exception e) {
            throw new MspProxyException(e);
        }
    }
}
