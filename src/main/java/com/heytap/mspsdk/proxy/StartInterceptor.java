/*
 * First interceptor step: writes a verbose "start" mark and proceeds unchanged.
 */
package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;

/**
 * The first step of every call.
 */
public class StartInterceptor implements Interceptor<InvocationContext> {

    @Override
    public Object intercept(Chain<InvocationContext> next, InvocationContext context) throws Throwable {
        context.markEvent("start");
        // Later steps' result and any throwable pass straight back to the caller.
        return next.proceed(context);
    }
}
