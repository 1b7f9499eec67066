package com.heytap.mspsdk.interceptor;

/**
 * One step of a call: it does its part and proceeds with the next, or ends the call.
 */
public interface Interceptor<T> {

    Object intercept(Chain<T> next, T context) throws Throwable;
}
