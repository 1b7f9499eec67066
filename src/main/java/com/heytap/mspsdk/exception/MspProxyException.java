package com.heytap.mspsdk.exception;

/**
 * Carries, through the interceptor chain, what the invoked target or the bridge threw.
 */
public class MspProxyException extends Exception {

    public MspProxyException(Throwable cause) {
        super(cause);
    }
}
