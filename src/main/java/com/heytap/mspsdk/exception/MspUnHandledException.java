package com.heytap.mspsdk.exception;

/**
 * Any other failure of a proxied call.
 */
public class MspUnHandledException extends RuntimeException {

    public MspUnHandledException(Throwable cause) {
        super(cause);
    }
}
