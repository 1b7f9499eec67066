/*
 * Passes the call context to the rest of an interceptor chain and returns its result.
 */
package com.heytap.mspsdk.interceptor;

public interface Chain<T> {

    Object proceed(T context) throws Throwable;
}
