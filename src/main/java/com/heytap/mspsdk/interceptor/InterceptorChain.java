package com.heytap.mspsdk.interceptor;

import java.util.List;

/**
 * The interceptors from index on; proceed runs the one at index with the rest as its next chain.
 */
public class InterceptorChain<T> implements Chain<T> {
    public final List<? extends Interceptor<T>> interceptors;
    public final int index;
    public final T context;

    public InterceptorChain(List<? extends Interceptor<T>> interceptors, int index, T context) {
        this.interceptors = interceptors;
        this.index = index;
        this.context = context;
    }

    @Override
    public Object proceed(T context) throws Throwable {
        if (index >= interceptors.size()) {
            throw new IllegalStateException("no interceptor ended the call");
        }
        return interceptors.get(index).intercept(new InterceptorChain<>(interceptors, index + 1, context), context);
    }
}
