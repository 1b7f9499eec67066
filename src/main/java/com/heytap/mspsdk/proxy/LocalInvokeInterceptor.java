package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;

import java.lang.reflect.InvocationTargetException;

/**
 * Ends the call on the local instance; what the instance throws goes back as the cause of an
 * MspProxyException.
 */
public class LocalInvokeInterceptor implements Interceptor<InvocationContext> {

    @Override
    public Object intercept(Chain<InvocationContext> next, InvocationContext context) throws Throwable {
        context.markEvent("localInvoke");
        try {
            return context.method.invoke(context.target, context.args);
        } catch (InvocationTargetException e) {
            throw new MspProxyException(e.getCause());
        }
    }
}
