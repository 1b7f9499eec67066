package com.heytap.mspsdk.exception;

/**
 * A failure of the bridge to another process, with the bridge's code.
 */
public class MspBridgeWrapException extends MspSdkException {

    public MspBridgeWrapException(String message, Throwable cause, int code) {
        super(message, cause, code);
    }
}
