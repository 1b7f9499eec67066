package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;

/**
 * The process step, taken when process interception is on.
 */
public class ProcessInterceptor implements Interceptor<InvocationContext> {

    @Override
    public Object intercept(Chain<InvocationContext> next, InvocationContext context) throws Throwable {
        context.markEvent("process");
        return next.proceed(context);
    }
}
