/*
 * Unchecked exception that carries an int code alongside its message and cause.
 */
package com.heytap.mspsdk.exception;

/**
 * An SDK error with its code.
 */
public class MspSdkException extends RuntimeException {
    public final int code;

    public MspSdkException(int code, String message) {
        // This form leaves the cause null.
        this(message, null, code);
    }

    public MspSdkException(String message, Throwable cause, int code) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
