/*
 * Interceptor step that writes a verbose "filter" mark for the call and passes the same context to
 * the next step. The next step's result, or anything it throws, comes back unchanged.
 */
package com.heytap.mspsdk.proxy;

import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.Interceptor;

/**
 * The proxy's filter step, taken when process interception is on.
 */
public class ApiProxyFilter implements Interceptor<InvocationContext> {
    public final ApiProxy apiProxy;

    public ApiProxyFilter(ApiProxy apiProxy) {
        this.apiProxy = apiProxy;
    }

    @Override
    public Object intercept(Chain<InvocationContext> next, InvocationContext context) throws Throwable {
        context.markEvent("filter");
        return next.proceed(context);
    }
}
